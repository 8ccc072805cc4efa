<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Kalendář</h1>
<form method="post" action="smazKalendarEventServlet">
    <label>Číslo eventu <input type="text" name="eventKalendarSmazat"></label>
    <input type="submit" value="Smazat event">
</form>
</body>
</html>
