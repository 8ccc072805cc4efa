/*
 * Deletes a task together with all its user links and redirects to taskboard.jsp, but only for the
 * user marked as its creator. processRequest reads the task's title and description for the log
 * text. It then looks up the link row flagged zadavatel_tasku = 'A' and compares that user id with
 * the session's id_uzivatele. Deletion and logging happen only on a match. doGet and doPost both
 * delegate to processRequest.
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

@WebServlet(name = "smazTask", urlPatterns = {"/smazTask"})
public class smazTaskServlet extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");

        String taskIDString = request.getParameter("taskSmazat");
        // A missing or non-numeric taskSmazat parameter throws NumberFormatException before any
        // database access.
        Integer taskID = Integer.parseInt(taskIDString);
        HttpSession session = request.getSession();
        String popis = "";
        String nazev = "";
        String zadavatelIDString = "";
        int zadavatelID = -1;
        // majitel is the session's uzivatel attribute and is used only in the log text.
        String majitel = ((String) session.getAttribute("uzivatel"));
        
        Connection con = null;
        try {
            // Nejprve zaregistrujeme ovladač
            Class.forName("com.mysql.jdbc.Driver");
            // Připojíme se k databázi
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");

            PreparedStatement psPopis = con.prepareStatement("Select * FROM taskboard WHERE id_tasku= ?");            
            psPopis.setInt(1, taskID);
            ResultSet popisRS = psPopis.executeQuery();
            // If the task does not exist, popis and nazev stay empty strings.
            while (popisRS.next()) {
            popis = popisRS.getString("popis_task");
            nazev = popisRS.getString("nazev_tasku");
            }

            PreparedStatement psZadavatelTasku = con.prepareStatement("Select uzivatel_id_uzivatele FROM uzivatel_taskboard WHERE taskboard_id_tasku = ? AND zadavatel_tasku = 'A' ");
            psZadavatelTasku.setInt(1, taskID);
            ResultSet zadavatelRS = psZadavatelTasku.executeQuery();

            // zadavatelID keeps its -1 default when no creator row exists. If several rows match,
            // the last one wins.
            while (zadavatelRS.next()) {
                // Následně zpracujeme výsledky
                zadavatelIDString = zadavatelRS.getString("uzivatel_id_uzivatele");
                zadavatelID = Integer.parseInt(zadavatelIDString);
            }
            // The session id is unboxed and compared numerically, and the -1 test keeps the branch
            // closed when no creator was found. Example: with session id 12, creator 12 deletes
            // the task. Creator 9, or no creator row at all, changes nothing, and the redirect
            // still happens.
            if( ((Integer) session.getAttribute("id_uzivatele")) == zadavatelID && zadavatelID !=  -1){
            // Link rows are removed before the task row, so none is left referring to a deleted
            // task.
            PreparedStatement ps1 = con.prepareStatement("DELETE FROM uzivatel_taskboard WHERE taskboard_id_tasku= ? ");
            ps1.setInt(1, taskID);
            ps1.executeUpdate();
            
            PreparedStatement ps = con.prepareStatement("DELETE FROM taskboard WHERE id_tasku= ?");
            ps.setInt(1, taskID);
            ps.executeUpdate();

            // The log text is built from values read before the delete, since the task row no
            // longer exists at this point.
            String eventPopis = "Smazani tasku: " + taskIDString + " majitelem: " + majitel + " s nazvem: " + nazev + " a popisem: " + popis;
            
            PreparedStatement psEventTask = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Task', ?, ?)");
            psEventTask.setString(1, eventPopis);
            psEventTask.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
            psEventTask.executeUpdate();
            }
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("taskboard.jsp: Nepovedlo se smazat task, vyskytla "
                    + "se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        
        // The redirect is sent whether or not the requester was allowed to delete. It is not sent
        // when a database error was rethrown.
        response.sendRedirect("taskboard.jsp");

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
