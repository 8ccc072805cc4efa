/*
 * Cancels a task. It reads the task id from the request, looks up the user marked as the task's
 * creator in uzivatel_taskboard, and only when that user matches the session's id_uzivatele does
 * it change the task's state and add an eventlog row. GET and POST both go through processRequest,
 * which ends with a redirect to taskboard.jsp unless an exception is thrown first.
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

@WebServlet(name = "zrusTaskServlet", urlPatterns = {"/zrusTaskServlet"})
public class zrusTaskServlet extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String taskIDString = request.getParameter("taskZrusit");
        // A missing or non-numeric taskZrusit parameter throws NumberFormatException here, before
        // any database work starts.
        Integer taskID = Integer.parseInt(taskIDString);
        HttpSession session = request.getSession();
        
        String zadavatelIDString = "";
        // -1 means no creator was found and stays -1 when the query returns no rows, so the
        // ownership check then fails.
        int zadavatelID = -1;

        Connection con = null;
        try {

            Class.forName("com.mysql.jdbc.Driver");

            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");
            
            PreparedStatement psZadavatelTasku = con.prepareStatement("Select uzivatel_id_uzivatele FROM uzivatel_taskboard WHERE taskboard_id_tasku = ? "
                                                  + "AND zadavatel_tasku = 'A' ");
            
            psZadavatelTasku.setInt(1, taskID);
            ResultSet zadavatelRS = psZadavatelTasku.executeQuery();
            // If several rows were flagged 'A' for this task, the last one read is the one used.
            while (zadavatelRS.next()) {
                zadavatelIDString = zadavatelRS.getString("uzivatel_id_uzivatele");
                zadavatelID = Integer.parseInt(zadavatelIDString);
            }
            
            // only the user who created the task may cancel it
            if(((int) session.getAttribute("id_uzivatele") == zadavatelID) && (zadavatelID != -1)){
                
                // state 4 marks the task as cancelled
                PreparedStatement ps = con.prepareStatement("UPDATE taskboard SET id_stav_taskboard = '4' WHERE id_tasku= ?");
                ps.setInt(1, taskID);
                ps.executeUpdate();
                
                // The description uses the raw parameter text, so task 7 is logged as the prefix
                // followed by "7".
                String eventPopis = "Zrušení tasku " + taskIDString;
                PreparedStatement psEventTask = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu,"
                                                                   + " popis_eventu, uzivatel_id_uzivatele) "
                                                                   + "values (NOW(), 'Task', ?, ?)");
                psEventTask.setString(1, eventPopis);
                // The logged user is the session user, who at this point is the same as the
                // creator.
                psEventTask.setInt(2, ((int) session.getAttribute("id_uzivatele")));
                psEventTask.executeUpdate();
            }
            
        } catch (ClassNotFoundException | SQLException ex) {
             // Both driver loading and SQL errors become an unchecked exception, so no redirect is
             // sent in that case.
             throw new RuntimeException("taskboard.jsp: Nepovedlo se zrušit task, vyskytla se neočekávaná chyba při zpracováni sql dotazu.", ex);
        } finally {
            try {
                // The connection is closed whether or not the update ran, and errors on close are
                // ignored.
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        // The redirect is also sent when the user was not the creator, so a refused cancel looks
        // the same to the browser as a successful one.
        response.sendRedirect("taskboard.jsp");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
