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
 *
 * @web servlet prihlasujici uzivatele dle prihlasovaciho jmena a hesla.
 */
@WebServlet(name = "prihlaseniServlet", urlPatterns = {"/prihlaseniServlet"})
public class prihlaseniServlet extends HttpServlet {

    private String dbURL = "jdbc:mysql://localhost/diplomova_prace";
    private String dbUser = "root";
    private String dbPass = "";

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        request.setCharacterEncoding("utf-8");

        String prihlasovaciJmeno = request.getParameter("prihlasovaci_jmeno");
        String heslo = request.getParameter("heslo");

        Connection con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(dbURL, dbUser, dbPass);

            //vyhledání uživatele dle přihlašovacího jména
            PreparedStatement psUzivatel = con.prepareStatement("SELECT id_uzivatele, heslo, role FROM uzivatel WHERE prihlasovaci_jmeno = ?");
            psUzivatel.setString(1, prihlasovaciJmeno);
            ResultSet uzivatelRS = psUzivatel.executeQuery();

            // při shodě hashe hesla se uživatel uloží do session
            if (uzivatelRS.next() && hashHasla.hashHeslo(heslo).equals(uzivatelRS.getString("heslo"))) {
                int idUzivatele = uzivatelRS.getInt("id_uzivatele");
                HttpSession session = request.getSession();
                session.setAttribute("id_uzivatele", idUzivatele);
                session.setAttribute("uzivatel", prihlasovaciJmeno);
                session.setAttribute("role", uzivatelRS.getInt("role"));

                String eventPopis = "Prihlaseni uzivatele " + prihlasovaciJmeno;
                PreparedStatement psEvent = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Prihlaseni', ?, ?)");
                psEvent.setString(1, eventPopis);
                psEvent.setInt(2, idUzivatele);
                psEvent.executeUpdate();
            }
            response.sendRedirect("index.jsp");
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("index.jsp: Nepovedlo se přihlásit, vyskytla se neočekávaná chyba při zpracování sql dotazu.", ex);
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
