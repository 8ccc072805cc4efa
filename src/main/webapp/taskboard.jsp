<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Taskboard</h1>
<h2>Změna stavu tasku</h2>
<form method="post" action="zmenStavTasku">
    <label>Číslo tasku <input type="text" name="taskToMove"></label>
    <input type="submit" name="submit" value="Novy">
    <input type="submit" name="submit" value="Rozpracovany">
    <input type="submit" name="submit" value="Hotovy">
    <input type="submit" name="submit" value="Zruseny">
</form>

<h2>Přeplánování tasku</h2>
<form method="post" action="preplanujTaskServlet">
    <label>Číslo tasku <input type="text" name="taskPreplanovat"></label>
    <label>Nové datum (rrrr-mm-dd hh:mm) <input type="text" name="noveDatum"></label>
    <input type="submit" value="Přeplánovat">
</form>

<h2>Smazání tasku</h2>
<form method="post" action="smazTask">
    <label>Číslo tasku <input type="text" name="taskSmazat"></label>
    <input type="submit" value="Smazat">
</form>

<h2>Zrušení tasku</h2>
<form method="post" action="zrusTaskServlet">
    <label>Číslo tasku <input type="text" name="taskZrusit"></label>
    <input type="submit" value="Zrušit">
</form>
</body>
</html>
