package servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static servlets.PortalKlient.hodnota;
import static servlets.PortalKlient.sql;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

/** SMTP server GreenMail na portu 3025 s uzivatelem z web.xml. */
public class NotifikaceIT {

    @Rule
    public GreenMailRule smtp = new GreenMailRule(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("notifikace@localhost", "notifikace"));

    static int task(PortalKlient klient, String nazev, int zaDni, String notifikace) throws Exception {
        int task = sql("INSERT INTO taskboard(nazev_tasku, popis_task, platnost, id_stav_taskboard) VALUES (?, 'Popis', NOW() + INTERVAL ? DAY, 1)", nazev, zaDni);
        sql("INSERT INTO uzivatel_taskboard VALUES (?, ?, 'A', 'A', ?)", klient.id, task, notifikace);
        return task;
    }

    List<MimeMessage> maily(PortalKlient klient) throws Exception {
        List<MimeMessage> maily = new ArrayList<>();
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            if (GreenMailUtil.getAddressList(mail.getAllRecipients()).equals(klient.jmeno + "@localhost")) {
                maily.add(mail);
            }
        }
        return maily;
    }

    HttpResponse<String> spust(PortalKlient klient) throws Exception {
        return PortalKlient.spojeniZavrena(klient.otevri(PortalKlient.ADRESA + "notifikaceBlizkyTerminServlet"));
    }

    @Test
    public void upozorneniNaBlizkyTerminOdejdeJednou() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);
        int zitra = task(klient, "Odevzdat zpravu", 1, "N");
        int zaDeset = task(klient, "Pozdejsi ukol", 10, "N");
        int pripomenuty = task(klient, "Pripomenuty ukol", 1, "A");

        HttpResponse<String> stranka = spust(klient);
        PortalKlient.formular(stranka, "notifikaceBlizkyTerminServlet");
        assertTrue(stranka.body().contains("Upozornění byly úspěšně odeslány"));

        List<MimeMessage> maily = maily(klient);
        assertEquals(1, maily.size());
        assertEquals("Notifikace", maily.get(0).getSubject());
        String text = (String) maily.get(0).getContent();
        assertTrue(text, text.contains("Blíží se termín dokončení úkolu Odevzdat zpravu."));
        assertEquals("A N A", hodnota("SELECT GROUP_CONCAT(notifikace ORDER BY FIELD(taskboard_id_tasku, ?, ?, ?) SEPARATOR ' ') "
                + "FROM uzivatel_taskboard WHERE uzivatel_id_uzivatele = ?", zitra, zaDeset, pripomenuty, klient.id));
        assertEquals(1, klient.eventy("Task"));

        assertEquals(200, spust(klient).statusCode());
        assertEquals(1, maily(klient).size());
        assertEquals(1, klient.eventy("Task"));
    }
}
