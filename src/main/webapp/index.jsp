<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/hlavicka.jspf" %>
<h1>Týmový portál</h1>
<p>${Message}</p>

<h2>Přihlášení</h2>
<form method="post" action="prihlaseniServlet">
    <label>Přihlašovací jméno <input type="text" name="prihlasovaci_jmeno"></label>
    <label>Heslo <input type="password" name="heslo"></label>
    <input type="submit" value="Přihlásit">
</form>

<h2>Odpověď na otázku kvízu</h2>
<form method="post" action="odpovedetNaOtazkuServlet">
    <label>Číslo otázky <input type="text" name="kvizIDOdpoved"></label>
    <label>Odpověď <input type="text" name="kvizOdpoved"></label>
    <input type="submit" value="Odpovědět">
</form>

<h2>Notifikace</h2>
<form method="post" action="notifikaceBlizkyTerminServlet">
    <input type="submit" value="Odeslat upozornění na blízké termíny">
</form>
</body>
</html>
