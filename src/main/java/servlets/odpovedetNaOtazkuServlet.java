package servlets;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * @web servlet starající se o zpracování odpovědi na otázku kvizu uživatele.
 */
@WebServlet(name = "odpovedetNaOtazkuServlet", urlPatterns = {"/odpovedetNaOtazkuServlet"})
public class odpovedetNaOtazkuServlet extends HttpServlet {

    private String dbURL = "jdbc:mysql://localhost/diplomova_prace";
    private String dbUser = "root";
    private String dbPass = "";

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        // This must precede getParameter so the answer and the prefixed id are decoded as UTF-8.
        // The Czech prefix below only matches text decoded that way.
        request.setCharacterEncoding("utf-8");

        String IDKvizuString = request.getParameter("kvizIDOdpoved");
        // This strips the label, so "Odpověď na otázku 12" becomes "12". A missing parameter
        // throws NullPointerException, and any other leftover text makes parseInt throw.
        IDKvizuString = IDKvizuString.replace("Odpověď na otázku ", "");
        int id_kvizu = Integer.parseInt(IDKvizuString);

        String odpoved = request.getParameter("kvizOdpoved");
        // Answers are stored upper-case, so "b" and "B" are saved alike. toUpperCase uses the JVM
        // default locale.
        odpoved = odpoved.toUpperCase();
        Connection con = null;

        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(dbURL, dbUser, dbPass);

            HttpSession session = request.getSession();

            //Uložení odpovědi dle uživatele a specíficke otázky v tabulce uzivatele_kviz
            String sqlUpdate = "Update uzivatele_kviz set odpoved = ? where kviz_id_kvizu = ? AND uzivatel_id_uzivatele = ?";
            // This only changes an existing uzivatele_kviz row. If the user has no row for this
            // quiz, no answer is stored, yet the event log entry is still written.
            PreparedStatement statementUpdate = con.prepareStatement(sqlUpdate);
            statementUpdate.setString(1, odpoved);
            statementUpdate.setInt(2, id_kvizu);
            // The update and the log both use the session user id. A session without it throws
            // NullPointerException before either write.
            statementUpdate.setInt(3, (int) session.getAttribute("id_uzivatele"));
            statementUpdate.executeUpdate();

            //provedení zápisu do eventlogu po zodpovězení otazky kvizu
            String eventPopis = "Uzivatel " + session.getAttribute("uzivatel") + " odpovedel na kvíz " + id_kvizu + " jeho odpoved je: " + odpoved;
            PreparedStatement psEventLog = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Ucet', ?, ?)");
            psEventLog.setString(1, eventPopis);
            psEventLog.setInt(2, (int) session.getAttribute("id_uzivatele"));
            psEventLog.executeUpdate();

            // This is reached only when both statements succeeded.
            response.sendRedirect("index.jsp");
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("index.jsp: Nepovedlo se odpovědět na otázku, vyskytla se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }

    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>

}
