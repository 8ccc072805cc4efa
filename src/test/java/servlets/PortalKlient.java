package servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

/**
 * Pomocna trida testu: prohlizec s vlastni session proti webove aplikaci v Jetty
 * a primy pristup k databazi diplomova_prace pro pripravu a kontrolu radku.
 */
public class PortalKlient {

    static final String ADRESA = "http://localhost:8080/";
    static final String HESLO = "heslo";

    final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    int id;
    String jmeno;

    /** Vytvori noveho uzivatele s heslem HESLO a prihlasi jej. */
    static PortalKlient prihlaseny(int role) throws Exception {
        String jmeno = "test_" + UUID.randomUUID().toString().substring(0, 8);
        sql("INSERT INTO uzivatel(prihlasovaci_jmeno, heslo, jmeno, prijmeni, email, datum_narozeni, role) "
                + "VALUES (?, SHA2(?, 256), 'Jan', 'Novak', ?, '1990-05-01', ?)", jmeno, HESLO, jmeno + "@localhost", role);
        PortalKlient klient = new PortalKlient();
        klient.prihlas(jmeno, HESLO);
        return klient;
    }

    void prihlas(String jmeno, String heslo) throws Exception {
        this.jmeno = jmeno;
        this.id = Integer.parseInt(hodnota("SELECT id_uzivatele FROM uzivatel WHERE prihlasovaci_jmeno = ?", jmeno));
        presmerovano(posli("prihlaseniServlet", "prihlasovaci_jmeno", jmeno, "heslo", heslo), "index.jsp", "prihlaseniServlet");
    }

    /** Odesle formular metodou POST jako prohlizec; presmerovani nenasleduje. */
    HttpResponse<String> posli(String cesta, String... parametry) throws Exception {
        StringBuilder telo = new StringBuilder();
        for (int i = 0; i < parametry.length; i += 2) {
            telo.append(i == 0 ? "" : "&").append(URLEncoder.encode(parametry[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(parametry[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest pozadavek = HttpRequest.newBuilder(URI.create(ADRESA + cesta))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(telo.toString())).build();
        return spojeniZavrena(http.send(pozadavek, HttpResponse.BodyHandlers.ofString()));
    }

    /** Overi, ze server po pozadavku zavrel vsechna spojeni do databaze (i po chybe). */
    static HttpResponse<String> spojeniZavrena(HttpResponse<String> odpoved) throws Exception {
        String otevrena;
        for (int pokus = 0; !"0".equals(otevrena = hodnota("SELECT COUNT(*) FROM information_schema.PROCESSLIST "
                + "WHERE DB = 'diplomova_prace' AND ID <> CONNECTION_ID()")) && pokus < 30; pokus++) {
            Thread.sleep(100);
        }
        assertEquals("otevrena spojeni do databaze", "0", otevrena);
        return odpoved;
    }

    /** Overi presmerovani na stranku po ukolu a ze se stranka otevre s formularem ukolu. */
    void presmerovano(HttpResponse<String> odpoved, String stranka, String akce) throws Exception {
        assertEquals(302, odpoved.statusCode());
        String adresa = odpoved.headers().firstValue("Location").orElse("");
        assertEquals(ADRESA + stranka, adresa);
        formular(otevri(adresa), akce);
    }

    /** Otevre adresu metodou GET jako prohlizec. */
    HttpResponse<String> otevri(String adresa) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(adresa)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Overi, ze stranka prisla s formularem, ktery odesila na akci. */
    static void formular(HttpResponse<String> stranka, String akce) {
        assertEquals(200, stranka.statusCode());
        assertTrue(stranka.body(), stranka.body().contains("<form method=\"post\" action=\"" + akce + "\">"));
    }

    /** Pocet radku eventlogu uzivatele v dane kategorii. */
    int eventy(String kategorie) throws Exception {
        return Integer.parseInt(hodnota("SELECT COUNT(*) FROM eventlog WHERE uzivatel_id_uzivatele = ? AND kategorie_eventu = ?", id, kategorie));
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace?useSSL=false", "root", "");
    }

    /** Provede prikaz a vrati vygenerovany klic, pokud nejaky vznikl. */
    static int sql(String sql, Object... parametry) throws Exception {
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            nastav(ps, parametry);
            ps.executeUpdate();
            ResultSet klice = ps.getGeneratedKeys();
            return klice.next() ? klice.getInt(1) : 0;
        }
    }

    static void nastav(PreparedStatement ps, Object... parametry) throws Exception {
        for (int i = 0; i < parametry.length; i++) {
            ps.setObject(i + 1, parametry[i]);
        }
    }

    /** Prvni sloupec prvniho radku dotazu, nebo null. */
    static String hodnota(String sql, Object... parametry) throws Exception {
        try (Connection con = db(); PreparedStatement ps = con.prepareStatement(sql)) {
            nastav(ps, parametry);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
