package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;

import org.junit.Test;

/** Potrebuje Twilio stand-in (stubs/TwilioStandIn.java), ktery spousti .ci/run. */
public class SmsIT {

    static String archiv(PortalKlient klient) throws Exception {
        return hodnota("SELECT CONCAT_WS(' | ', prijemce, obsah_zpravy, typ_zpravy) FROM archiv_zprav WHERE uzivatel_id_uzivatele = ?", klient.id);
    }

    @Test
    public void odeslaniSmsSeArchivuje() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);

        klient.presmerovano(klient.posli("sendSMS", "telefoniCislo", "+420777123456", "zpravaSMS", "Porada v 10:00"), "sms.jsp", "sendSMS");
        assertEquals("+420777123456 | " + klient.jmeno + ": Porada v 10:00 | sms", archiv(klient));
    }

    @Test
    public void prazdnouZpravuApiOdmitneANicSeNearchivuje() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);

        assertEquals(500, klient.posli("sendSMS", "telefoniCislo", "+420777123456", "zpravaSMS", "").statusCode());
        assertEquals(null, archiv(klient));
    }
}
