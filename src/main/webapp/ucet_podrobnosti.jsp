<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Podrobnosti účtu</h1>
<p>Nevyplněné údaje zůstanou beze změny.</p>
<form method="post" action="zmenaUdajuServlet">
    <p><label>Uživatelské jméno <input type="text" name="uzivatelskeJmeno"></label></p>
    <p><label>Nové heslo <input type="password" name="noveHeslo"></label></p>
    <p><label>Potvrzení nového hesla <input type="password" name="potvrzeniNovehoHesla"></label></p>
    <p><label>Jméno <input type="text" name="jmeno"></label></p>
    <p><label>Příjmení <input type="text" name="prijmeni"></label></p>
    <p><label>Pohlaví <input type="text" name="pohlavi"></label></p>
    <p><label>Stát <input type="text" name="stat"></label></p>
    <p><label>Město <input type="text" name="mesto"></label></p>
    <p><label>Adresa <input type="text" name="adresa"></label></p>
    <p><label>E-mail <input type="text" name="email"></label></p>
    <p><label>Datum narození (rrrr-mm-dd) <input type="text" name="datum_narozeni"></label></p>
    <p><input type="submit" value="Uložit"></p>
</form>
</body>
</html>
