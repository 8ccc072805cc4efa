package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;
import static servlets.PortalKlient.sql;

import org.junit.Test;

public class KalendarIT {

    static int event(PortalKlient ucastnik) throws Exception {
        int event = sql("INSERT INTO kalendar(nazev_event, popis) VALUES ('Schuzka', 'Tyden')");
        sql("INSERT INTO uzivatele_kalendar(kalendar_id_event, uzivatel_id_uzivatele) VALUES (?, ?)", event, ucastnik.id);
        return event;
    }

    static String zbyva(int event) throws Exception {
        return hodnota("SELECT (SELECT COUNT(*) FROM kalendar WHERE id_event = ?) + (SELECT COUNT(*) FROM uzivatele_kalendar WHERE kalendar_id_event = ?)", event, event);
    }

    @Test
    public void ucastnikSmazeSvujEvent() throws Exception {
        PortalKlient ucastnik = PortalKlient.prihlaseny(0);
        int event = event(ucastnik);

        ucastnik.presmerovano(ucastnik.posli("smazKalendarEventServlet", "eventKalendarSmazat", String.valueOf(event)), "calendar.jsp", "smazKalendarEventServlet");
        assertEquals("0", zbyva(event));
        assertEquals(1, ucastnik.eventy("Event"));

        // sdileny event: ucastnik odejde, event a druhy ucastnik zustanou
        int sdileny = event(ucastnik);
        sql("INSERT INTO uzivatele_kalendar(kalendar_id_event, uzivatel_id_uzivatele) VALUES (?, ?)", sdileny, PortalKlient.prihlaseny(0).id);
        ucastnik.posli("smazKalendarEventServlet", "eventKalendarSmazat", String.valueOf(sdileny));
        assertEquals("2", zbyva(sdileny));
    }

    @Test
    public void administratorSmazeCiziEvent() throws Exception {
        PortalKlient administrator = PortalKlient.prihlaseny(1);
        int event = event(PortalKlient.prihlaseny(0));

        administrator.presmerovano(administrator.posli("smazKalendarEventServlet", "eventKalendarSmazat", String.valueOf(event)), "calendar.jsp", "smazKalendarEventServlet");
        assertEquals("0", zbyva(event));
        assertEquals(1, administrator.eventy("Event"));
    }

    @Test
    public void cizinecNesmazeNic() throws Exception {
        PortalKlient cizinec = PortalKlient.prihlaseny(0);
        int event = event(PortalKlient.prihlaseny(0));

        cizinec.presmerovano(cizinec.posli("smazKalendarEventServlet", "eventKalendarSmazat", String.valueOf(event)), "calendar.jsp", "smazKalendarEventServlet");
        assertEquals("2", zbyva(event));
        assertEquals(0, cizinec.eventy("Event"));
    }
}
