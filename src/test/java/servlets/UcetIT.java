package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;

import org.junit.Test;

public class UcetIT {

    static String[] udaje(String noveHeslo, String potvrzeni) {
        return new String[] {"uzivatelskeJmeno", "", "noveHeslo", noveHeslo, "potvrzeniNovehoHesla", potvrzeni,
            "jmeno", "Petr", "prijmeni", "", "pohlavi", "", "stat", "Česko", "mesto", "", "adresa", "", "email", "", "datum_narozeni", ""};
    }

    static String ulozeno(PortalKlient klient) throws Exception {
        return hodnota("SELECT CONCAT_WS(' ', prihlasovaci_jmeno, heslo = SHA2('nove', 256), jmeno, prijmeni, stat, email, datum_narozeni) FROM uzivatel WHERE id_uzivatele = ?", klient.id);
    }

    @Test
    public void zmenaUdajuPrazdnaPoleZustanou() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);

        klient.presmerovano(klient.posli("zmenaUdajuServlet", udaje("nove", "nove")), "ucet_podrobnosti.jsp", "zmenaUdajuServlet");
        assertEquals(klient.jmeno + " 1 Petr Novak Česko " + klient.jmeno + "@localhost 1990-05-01", ulozeno(klient));
        assertEquals(1, klient.eventy("Ucet"));

        new PortalKlient().prihlas(klient.jmeno, "nove");
        assertEquals(2, klient.eventy("Prihlaseni"));
    }

    @Test
    public void neshodnePotvrzeniHeslaNicNezmeni() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);

        assertEquals(500, klient.posli("zmenaUdajuServlet", udaje("nove", "jine")).statusCode());
        assertEquals(klient.jmeno + " 0 Jan Novak " + klient.jmeno + "@localhost 1990-05-01", ulozeno(klient));
        assertEquals(0, klient.eventy("Ucet"));
    }
}
