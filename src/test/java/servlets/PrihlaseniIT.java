package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;

import org.junit.Test;

public class PrihlaseniIT {

    @Test
    public void prihlaseniNastaviSessionProDalsiUkoly() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);
        assertEquals(1, klient.eventy("Prihlaseni"));

        klient.presmerovano(klient.posli("createChatRoom", "chatRoomNazev", "Po prihlaseni"), "chatRoom.jsp", "createChatRoom");
        assertEquals("1", hodnota("SELECT COUNT(*) FROM chat_room WHERE uzivatel_id_uzivatele = ?", klient.id));
    }

    @Test
    public void spatneHesloNenastaviSession() throws Exception {
        PortalKlient spravny = PortalKlient.prihlaseny(0);
        PortalKlient cizi = new PortalKlient();
        cizi.prihlas(spravny.jmeno, "spatne");

        assertEquals(500, cizi.posli("createChatRoom", "chatRoomNazev", "Bez prihlaseni").statusCode());
        assertEquals("0", hodnota("SELECT COUNT(*) FROM chat_room WHERE nazev = 'Bez prihlaseni'"));
        assertEquals(1, spravny.eventy("Prihlaseni"));
    }
}
