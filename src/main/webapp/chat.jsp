<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Chat</h1>
<form method="post" action="chatServlet">
    <label>Číslo chat roomu <input type="text" name="id_room"></label>
    <label>Zpráva <input type="text" name="chat"></label>
    <input type="submit" value="Odeslat">
</form>
</body>
</html>
