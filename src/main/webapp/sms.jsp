<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>SMS</h1>
<form method="post" action="sendSMS">
    <label>Telefonní číslo <input type="text" name="telefoniCislo"></label>
    <label>Zpráva <input type="text" name="zpravaSMS"></label>
    <input type="submit" value="Odeslat SMS">
</form>
</body>
</html>
