/*
 * Deletes a calendar event, or only the current user's link to it, writes a log row and redirects
 * to calendar.jsp. processRequest first reads the event's title and description, because the row
 * may be gone after the delete. It then branches on the session role. Role 1 removes every link
 * row in uzivatele_kalendar and then the kalendar row. Any other role may remove only its own
 * link, and the event row goes only when no links remain. doGet and doPost both delegate to
 * processRequest.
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

@WebServlet(name = "smazKalendarEventServlet", urlPatterns = {"/smazKalendarEventServlet"})
public class smazKalendarEventServlet extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");

        String eventIDString = request.getParameter("eventKalendarSmazat");
        // A missing or non-numeric eventKalendarSmazat parameter makes parseInt throw
        // NumberFormatException, so nothing is deleted and no redirect is sent.
        Integer eventID = Integer.parseInt(eventIDString);
        HttpSession session = request.getSession();
        String popis = "";
        String nazev = "";
        boolean smazano = false;
        Connection con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");
            PreparedStatement psPopis = con.prepareStatement("Select * FROM kalendar WHERE id_event = ?");
            psPopis.setInt(1, eventID);            
            ResultSet popisRS = psPopis.executeQuery();
            
            // If no row matches, popis and nazev stay empty strings, and the log text is still
            // built from them later.
            while (popisRS.next()) {
            popis = popisRS.getString("popis");
            nazev = popisRS.getString("nazev_event");
            
            }
            
            // The role attribute is unboxed here, so a session without it throws
            // NullPointerException before anything is deleted.
            if(((Integer) session.getAttribute("role")) ==1){
            // Link rows are deleted before the event row, so no link is left pointing at a removed
            // event.
            PreparedStatement ps1 = con.prepareStatement("DELETE FROM uzivatele_kalendar WHERE uzivatele_kalendar.kalendar_id_event = ?");
            ps1.setInt(1, eventID);
            ps1.executeUpdate();
            

            PreparedStatement ps2 = con.prepareStatement("DELETE FROM kalendar WHERE id_event = ?");
            ps2.setInt(1, eventID);
            ps2.executeUpdate();
            
            smazano = true;
            }
            else{
                // A non-admin may proceed only if this query finds their own link. Otherwise
                // existujeIn stays -1, smazano stays false, and nothing is deleted or logged.
                PreparedStatement psExistuje = con.prepareStatement("Select * FROM uzivatele_kalendar WHERE kalendar_id_event = ? AND uzivatel_id_uzivatele = ?");
                psExistuje.setInt(1, eventID);
                psExistuje.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
                ResultSet existujeRS = psExistuje.executeQuery();
                String existuje = "";
                int existujeIn = -1;
                while (existujeRS.next()) {               
                    existuje = existujeRS.getString("uzivatel_id_uzivatele");
                    existujeIn = Integer.parseInt(existuje);
                    
                }
                if(existujeIn != -1){
                    PreparedStatement ps1 = con.prepareStatement("DELETE FROM uzivatele_kalendar WHERE uzivatele_kalendar.kalendar_id_event = ? AND uzivatele_kalendar.uzivatel_id_uzivatele = ?");
                    ps1.setInt(1, eventID);                    
                    ps1.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
                    ps1.executeUpdate();

                    // event zustava, dokud jsou k nemu prirazeni dalsi uzivatele
                    PreparedStatement ps2 = con.prepareStatement("DELETE FROM kalendar WHERE kalendar.id_event = ? AND NOT EXISTS (SELECT * FROM uzivatele_kalendar WHERE kalendar_id_event = ?)");
                    // Both placeholders take the event id, and the NOT EXISTS check runs after the
                    // user's own link is gone. Example: with users 5 and 7 linked, user 5 leaving
                    // keeps the event. When user 7 leaves later, no link remains and the row is
                    // deleted.
                    ps2.setInt(1, eventID);
                    ps2.setInt(2, eventID);
                    ps2.executeUpdate();
                    smazano = true;
                }
            
            }
        // smazano is true only when one of the two delete branches ran. The log text uses the
        // title and description captured before the delete.
        if(smazano){
        String eventPopis = "Smazani eventu " + nazev + " z kalendare, popis eventu: " +  popis;
        
        PreparedStatement psEventTask = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Event', ?, ?)");
            psEventTask.setString(1, eventPopis);
            psEventTask.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
            psEventTask.executeUpdate();
        }
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("calendar.jsp: Nepovedlo se smazat event z kalendáře, vyskytla "
                    + "se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                // An error while closing is ignored, so it cannot replace an exception thrown in
                // the try block.
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        
        // This line is reached even when nothing was deleted. It is skipped when the
        // RuntimeException above is thrown.
        response.sendRedirect("calendar.jsp");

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
