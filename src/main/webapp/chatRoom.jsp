<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Chat roomy</h1>
<h2>Nový chat room</h2>
<form method="post" action="createChatRoom">
    <label>Název <input type="text" name="chatRoomNazev"></label>
    <input type="submit" value="Vytvořit">
</form>

<h2>Zavřít chat room</h2>
<form method="post" action="zavriChatRoomServlet">
    <label>Číslo chat roomu <input type="text" name="chatRoomIDZavrit"></label>
    <input type="submit" value="Zavřít">
</form>
</body>
</html>
