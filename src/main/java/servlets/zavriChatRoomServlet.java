/*
 * Closes a chat room by setting id_stav_room to 2, logs the closure under 'ChatRoom' and redirects
 * to chatRoom.jsp. processRequest strips the button label from the parameter to get the numeric
 * room id. One conditional UPDATE then does both the lookup and the permission check, and the log
 * row is written only if that UPDATE reports a changed row. doGet and doPost both delegate to
 * processRequest.
 */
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
 * Trida zajistujici odchyceni vstupnich parametru ze stranky chatRoom.JSP.
 * Parametr chatRoomIDZavrit ma tvar "Zavrit chat room IDroomu".
 * Nasledkem uspesneho zpracovani je zmena stavu chat roomu v databazi (uzavreni konverzace v chat roomu)
 * a zaznam v eventlogu.
 */
@WebServlet(name = "zavriChatRoomServlet", urlPatterns = {"/zavriChatRoomServlet"})
public class zavriChatRoomServlet extends HttpServlet {
    
    
    // These connection settings are read only in processRequest and are never changed in this
    // class.
    private String dbURL = "jdbc:mysql://localhost/diplomova_prace";
    private String dbUser = "root";
    private String dbPass = "";
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        // The request encoding must be set before the first getParameter call to affect how the
        // parameter is decoded.
        request.setCharacterEncoding("utf-8");
                        
        String IDroomuString  = request.getParameter("chatRoomIDZavrit");        
        // Example: "Zavrit chat room 42" becomes "42" and then 42. Any other leftover text makes
        // parseInt throw NumberFormatException.
        IDroomuString = IDroomuString.replace ("Zavrit chat room ", "");        
        
        int id_roomu = Integer.parseInt(IDroomuString);
        
        HttpSession session = request.getSession();
        Connection con = null;        
        try {            
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(dbURL, dbUser, dbPass);            
            // chat room zavira jeho zakladatel nebo administrator
            String sqlUpdate = "Update chat_room set id_stav_room = '2' where id_chat_room = ? AND (uzivatel_id_uzivatele = ? OR ? = 1)";
            // The third placeholder is the session role, so "? = 1" lets role 1 close any room.
            // Example: user 8 with role 2 closes room 5 only if room 5's uzivatel_id_uzivatele is
            // 8. Otherwise zero rows change and no log row is written.
            PreparedStatement statementUpdate = con.prepareStatement(sqlUpdate);            
            statementUpdate.setInt(1, id_roomu);                    
            statementUpdate.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
            // Both session attributes are unboxed, so a missing id_uzivatele or role throws
            // NullPointerException after the connection is opened. The finally block still closes
            // it.
            statementUpdate.setInt(3, (Integer) session.getAttribute("role"));
            // The affected-row count from executeUpdate decides whether anything is logged.
            if (statementUpdate.executeUpdate() > 0) {
            
            String eventPopis = "Zavreni chat roomu " + id_roomu;
            
                PreparedStatement psEventLog = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'ChatRoom', ?, ?)");
                psEventLog.setString(1, eventPopis);
                psEventLog.setInt(2, (Integer) session.getAttribute("id_uzivatele"));
                psEventLog.executeUpdate();                                                           
            }
            // The redirect sits inside try, so it is sent only when every database step succeeded.
            response.sendRedirect("chatRoom.jsp");
        } catch (ClassNotFoundException | SQLException ex) {            
            throw new RuntimeException("chatRoom.jsp: Nepovedlo se zavřít chat room, vyskytla "
                    + "se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
        }
        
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
