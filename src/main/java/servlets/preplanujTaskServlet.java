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

/**
 *
 * @web servlet starající se o přesunutí termínu dokončení tasku na jiný
 * den taskboardu.
 */
@WebServlet(name = "preplanujTaskServlet", urlPatterns = {"/preplanujTaskServlet"})
public class preplanujTaskServlet extends HttpServlet {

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

        String taskIDString = request.getParameter("taskPreplanovat");
        String taskNoveDatum = request.getParameter("noveDatum");
        HttpSession session = request.getSession();

        String nazev = "";

        // The id is parsed before any connection is opened. A missing or non-numeric
        // taskPreplanovat throws NumberFormatException out of the method.
        Integer taskID = Integer.parseInt(taskIDString);
        String zadavatelIDString = "";
        // -1 marks that no assigner row was found. The check below refuses the update in that
        // case, even if the session id were -1.
        int zadavatelID = -1;
        
        Connection con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");
                //vypsání popisku tasku přesouvaného na nový den taskboardu
                PreparedStatement psPopis = con.prepareStatement("Select * FROM taskboard WHERE id_tasku = ?");
                psPopis.setInt(1, taskID);
                ResultSet popisRS = psPopis.executeQuery();
                // If the task id does not exist, nazev stays empty.
                while (popisRS.next()) {
                    nazev = popisRS.getString("nazev_tasku");
                }
                //vypsání id zadavatele tasku přesouvaného na nový den taskboardu
                PreparedStatement psZadavatelTasku = con.prepareStatement("Select uzivatel_id_uzivatele FROM uzivatel_taskboard WHERE taskboard_id_tasku = ? AND zadavatel_tasku = 'A' ");
                psZadavatelTasku.setInt(1, taskID);
                ResultSet zadavatelRS = psZadavatelTasku.executeQuery();
                // If several rows are flagged as assigner, the last one returned wins.
                while (zadavatelRS.next()) {
                    zadavatelIDString = zadavatelRS.getString("uzivatel_id_uzivatele");
                    zadavatelID = Integer.parseInt(zadavatelIDString);
                }
            
                // pokud se zadavatel shoduje s uživatelem nastaví template pro převedení do hodnoty datetime v db a je provedena update funkce dle id tasku
            if ((int) session.getAttribute("id_uzivatele") == zadavatelID && zadavatelID != -1) {
                // noveDatum is expected as year-month-day hours:minutes, the shape given by the
                // format string.
                PreparedStatement ps = con.prepareStatement("UPDATE taskboard SET platnost  =  STR_TO_DATE(?,'%Y-%m-%d %H:%i') WHERE id_tasku = ?");
                ps.setString(1, taskNoveDatum);
                ps.setInt(2, taskID);
                ps.executeUpdate();

                //zápis do eventlogu o přesunutí termínu
                String eventPopis = "Preplanovani konce tasku " + nazev + " z taskboardu, na nove datum " + taskNoveDatum;
                PreparedStatement psEventTask = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Task', ?, ?)");
                psEventTask.setString(1, eventPopis);
                psEventTask.setInt(2, (int) session.getAttribute("id_uzivatele"));
                psEventTask.executeUpdate();
            }
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("taskboard.jsp: Nepovedlo se preplanovat task taskbordu, vyskytla se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        // The redirect runs after the connection is closed and only when no exception escaped.
        // Refused attempts land here as well.
        response.sendRedirect("taskboard.jsp");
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
