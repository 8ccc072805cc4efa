package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;
import static servlets.PortalKlient.sql;

import org.junit.Test;

public class KvizIT {

    @Test
    public void odpovedNaOtazkuSeUloziVelkymiPismeny() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);
        sql("INSERT INTO uzivatele_kviz(kviz_id_kvizu, uzivatel_id_uzivatele) VALUES (7, ?)", klient.id);

        klient.presmerovano(klient.posli("odpovedetNaOtazkuServlet", "kvizIDOdpoved", "Odpověď na otázku 7", "kvizOdpoved", "možná ano"), "index.jsp", "odpovedetNaOtazkuServlet");
        assertEquals("MOŽNÁ ANO", hodnota("SELECT odpoved FROM uzivatele_kviz WHERE kviz_id_kvizu = 7 AND uzivatel_id_uzivatele = ?", klient.id));
        assertEquals(1, klient.eventy("Ucet"));
    }
}
