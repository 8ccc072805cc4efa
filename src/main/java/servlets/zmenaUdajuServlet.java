/*
 * Updates the logged-in user's own row in uzivatel from the account form, logs an 'Ucet' event and
 * redirects to ucet_podrobnosti.jsp. processRequest first loads the stored row by the session's
 * id_uzivatele, so any field left blank can fall back to its stored value. It then requires the
 * new password and its confirmation to match. A non-empty password is hashed with
 * hashHasla.hashHeslo, while an empty one keeps the stored hash. All columns are written in one
 * UPDATE, followed by the log insert. doGet and doPost both delegate to processRequest.
 */
package servlets;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import password.hashHasla;

/**
 * Trida zajistujici odchyceni vstupnich parametru ze stranky
 * ucet_podrobnosti.JSP. Nasledkem uspesneho zpracovani je zmena uzivatelskych
 * udaju uzivatele v databazi a zaroven zprava v eventlogu.
 * 
 */
@WebServlet(name = "zmenaUdajuServlet", urlPatterns = { "/zmenaUdajuServlet" })
public class zmenaUdajuServlet extends HttpServlet {

    private String dbURL = "jdbc:mysql://localhost/diplomova_prace";
    private String dbUser = "root";
    private String dbPass = "";

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        // The encoding is set before the getParameter calls below, so form text is decoded as
        // UTF-8.
        request.setCharacterEncoding("utf-8");

        // Data databaze uzivatele
        String uzJmenoDB = "";
        // The stored values default to empty strings. If no row is found for the session id, blank
        // form fields fall back to these empty strings.
        String hesloDB = "";
        String jmenoDB = "";
        String prijmeniDB = "";
        String pohlaviDB = "";
        String statDB = "";
        String mestoDB = "";
        String adresaDB = "";
        String emailDB = "";
        String datumNarozeniDB = "";

        // Promenne z formulare
        String uzJmeno = request.getParameter("uzivatelskeJmeno");
        // Any parameter missing from the request is null, and the equals or isEmpty call made on
        // it below throws NullPointerException.
        String noveHeslo = request.getParameter("noveHeslo");
        String potvrzeniNovehoHesla = request.getParameter("potvrzeniNovehoHesla");
        String jmeno = request.getParameter("jmeno");
        String prijmeni = request.getParameter("prijmeni");
        String pohlavi = request.getParameter("pohlavi");
        String stat = request.getParameter("stat");
        String mesto = request.getParameter("mesto");
        String adresa = request.getParameter("adresa");
        String email = request.getParameter("email");
        String datumNarozeni = request.getParameter("datum_narozeni");

        // hashHeslo ends up holding whichever value is written to the heslo column: the stored
        // hash or a freshly computed one.
        String hashHeslo = "";

        // This one variable is reused, first for the UPDATE and then for the event-log INSERT.
        PreparedStatement statement;
        Connection con = null;
        try {

            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(dbURL, dbUser, dbPass);
            HttpSession session = request.getSession();
            // A session without id_uzivatele throws NullPointerException on unboxing. The
            // connection is already open, and finally closes it.
            int idUzivatele = ((Integer) session.getAttribute("id_uzivatele"));
            String sqlSelectUzivatel = "select * from uzivatel where id_uzivatele = ?";
            PreparedStatement statementSelectUzivatel = con.prepareStatement(sqlSelectUzivatel);
            statementSelectUzivatel.setInt(1, idUzivatele);
            ResultSet resultUzivatel = statementSelectUzivatel.executeQuery();
            // The UPDATE below targets this same id, and if several rows matched, the last one's
            // values win.
            while (resultUzivatel.next()) {
                uzJmenoDB = resultUzivatel.getString("prihlasovaci_jmeno");
                hesloDB = resultUzivatel.getString("heslo");
                jmenoDB = resultUzivatel.getString("jmeno");
                prijmeniDB = resultUzivatel.getString("prijmeni");
                pohlaviDB = resultUzivatel.getString("pohlavi");
                statDB = resultUzivatel.getString("stat");
                mestoDB = resultUzivatel.getString("adresa_mesto");
                adresaDB = resultUzivatel.getString("adresa_ulice");
                emailDB = resultUzivatel.getString("email");
                datumNarozeniDB = resultUzivatel.getString("datum_narozeni");
            }

            // kontrola shody noveho hesla a potvrzenim noveho hesla
            if (!noveHeslo.equals(potvrzeniNovehoHesla)) {
                // This RuntimeException is not one of the exceptions caught below, so it
                // propagates unchanged. Nothing is updated or logged, and the connection is still
                // closed in finally.
                throw new RuntimeException("Nove heslo se neshoduje s potvrzenim noveho hesla");
            }

            // Each blank field is replaced by its stored value. Example: jmeno "" with a stored
            // value of "Eva" writes "Eva" back, so a partly filled form changes only the fields
            // the user entered.
            if (uzJmeno.isEmpty()) {
                uzJmeno = uzJmenoDB;
            }
            // When both password fields are empty they pass the match check, and the stored value
            // is written back as-is without being hashed again.
            if (noveHeslo.isEmpty()) {
                hashHeslo = hesloDB;
            } else {
                // Only a newly entered password is hashed before storage.
                hashHeslo = hashHasla.hashHeslo(noveHeslo);
            }

            if (jmeno.isEmpty()) {
                jmeno = jmenoDB;
            }
            if (prijmeni.isEmpty()) {
                prijmeni = prijmeniDB;
            }
            if (pohlavi.isEmpty()) {
                pohlavi = pohlaviDB;
            }
            if (stat.isEmpty()) {
                stat = statDB;
            }
            if (mesto.isEmpty()) {
                mesto = mestoDB;
            }
            if (adresa.isEmpty()) {
                adresa = adresaDB;
            }
            if (email.isEmpty()) {
                email = emailDB;
            }
            if (datumNarozeni.isEmpty()) {
                datumNarozeni = datumNarozeniDB;
            }

            // datum_narozeni is parsed by STR_TO_DATE with '%Y-%m-%d', so a form value such as
            // 1990-05-17 is stored as that date.
            String sqlUpdate = "UPDATE uzivatel SET prihlasovaci_jmeno = ?, heslo = ?, jmeno = ?, prijmeni = ?, pohlavi = ?, stat = ?, " +
                    "adresa_mesto = ?, adresa_ulice = ?, email = ?, datum_narozeni = STR_TO_DATE(?, '%Y-%m-%d') WHERE id_uzivatele = ?";
            statement = con.prepareStatement(sqlUpdate);
            statement.setString(1, uzJmeno);
            statement.setString(2, hashHeslo);
            statement.setString(3, jmeno);
            statement.setString(4, prijmeni);
            statement.setString(5, pohlavi);
            statement.setString(6, stat);
            statement.setString(7, mesto);
            statement.setString(8, adresa);
            statement.setString(9, email);            
            statement.setString(10, datumNarozeni);
            // The WHERE id comes from the session, not the form, so this request updates only the
            // logged-in user's row.
            statement.setInt(11, idUzivatele);            
            statement.executeUpdate();

            // vlozeni eventu
            String eventPopis = "Zmena udaju uzivatele " + uzJmeno + " aktualni udaje uzivatele jsou: " + uzJmeno + ", " + jmeno + ", " + prijmeni + ", " + pohlavi + ", " + stat
                    + ", " + mesto + ", " + adresa + ", " + email + ", " + datumNarozeni;
            // The event text lists the values actually written after fallback, and the password is
            // left out.
            String sqlInsertEvent = "INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Ucet', ?, ?)";
            statement = con.prepareStatement(sqlInsertEvent);
            statement.setString(1, eventPopis);
            statement.setInt(2, idUzivatele);
            statement.executeUpdate();
            // The redirect is sent only after both the UPDATE and the log INSERT have succeeded.
            response.sendRedirect("ucet_podrobnosti.jsp");

        } catch (ClassNotFoundException | SQLException ex) {
            // Only driver and SQL errors are wrapped here, with the page name as a message prefix.
            // The password-mismatch exception passes through unwrapped.
            throw new RuntimeException("ucet_podrobnosti.jsp: Nepovedlo se změnit údaje, vyskytla "
                    + "se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }

    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
