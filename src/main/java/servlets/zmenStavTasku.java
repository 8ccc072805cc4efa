/*
 * Moves a task to the board state whose name arrives as the submit button value, logs the change
 * under 'Task' and redirects to taskboard.jsp. doPost makes two lookups, both defaulting to -1:
 * the user flagged as the task's owner (vlastnik_tasku = 'A'), and the state id matching the given
 * name. The UPDATE runs only if the session user is that owner and both lookups succeeded. Only
 * doPost is overridden, so a GET gets HttpServlet's default handling.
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

// Toto je nastavení mapování URL pro servlet
@WebServlet(name = "zmenStavTasku", urlPatterns = {"/zmenStavTasku"})
public class zmenStavTasku extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String taskIDString = request.getParameter("taskToMove");
        // A missing or non-numeric taskToMove parameter throws NumberFormatException before any
        // database access.
        Integer taskID = Integer.parseInt(taskIDString);
        // The submit value is matched against nazev_stav_task as sent. A name with no matching
        // state leaves stavID at -1.
        String novyTaskStav = request.getParameter("submit");
        HttpSession session = request.getSession();
        String vlastnikIDString = "";
        String stavIDString = "";
        int vlastnikID = -1;
        int stavID = -1;
        Connection con = null;
        try {
            // Nejprve zaregistrujeme ovladač
            Class.forName("com.mysql.jdbc.Driver");
            // Připojíme se k databázi
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");

            PreparedStatement psVlastnikTasku = con.prepareStatement("Select uzivatel_id_uzivatele FROM uzivatel_taskboard WHERE taskboard_id_tasku = ? AND vlastnik_tasku = 'A' ");
            psVlastnikTasku.setInt(1, taskID);
            ResultSet vlastnikRS = psVlastnikTasku.executeQuery();

            // If several owner rows match, the last one read wins. With none, vlastnikID stays -1.
            while (vlastnikRS.next()) {
                // Následně zpracujeme výsledky
                vlastnikIDString = vlastnikRS.getString("uzivatel_id_uzivatele");
                vlastnikID = Integer.parseInt(vlastnikIDString);
            }

            PreparedStatement psStav = con.prepareStatement("SELECT id_stav_taskboard FROM taskboard_stav WHERE nazev_stav_task = ? ");
            psStav.setString(1, novyTaskStav);
            ResultSet stavRS = psStav.executeQuery();

            while (stavRS.next()) {
                // Následně zpracujeme výsledky
                stavIDString = stavRS.getString("id_stav_taskboard");
                stavID = Integer.parseInt(stavIDString);
            }
            // Example: with session id 4 and owner 4, a state name that resolves to id 3 sets the
            // task to state 3. An unknown name or a different owner skips the update and the log,
            // but the redirect still runs.
            if (((Integer) session.getAttribute("id_uzivatele")) == vlastnikID && vlastnikID != -1 && stavID != -1) {
                PreparedStatement ps = con.prepareStatement("UPDATE taskboard SET id_stav_taskboard = ? WHERE id_tasku= ?");
                ps.setInt(1, stavID);
                ps.setInt(2, taskID);

                ps.executeUpdate();

                // The log records the state name as submitted, not the resolved id.
                String eventPopis = "Změna stavu tasku " + taskIDString + " na stav " + novyTaskStav;
                PreparedStatement psEventTask = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Task', ?, ?)");
                psEventTask.setString(1, eventPopis);
                psEventTask.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
                psEventTask.executeUpdate();

            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Pokud nastala jakákoliv chyba, výsledná stránka bude mít chybové hlášení:
            throw new RuntimeException("taskboard.jsp: Nepovedlo se změnit stav tasku, vyskytla "
                    + "se neočekávaná chyba při zpracováni sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        // This line runs after finally only when no exception was rethrown.
        response.sendRedirect("taskboard.jsp");

    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
