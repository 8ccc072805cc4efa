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

/**
 *
 * @web servlet odesílající požadavek na vytvoření nového chat room.
 */
@WebServlet(name = "createChatRoom", urlPatterns = {"/createChatRoom"})
public class createChatRoom extends HttpServlet {

   // These are the same connection settings as in the other servlets. A new connection is opened
   // for every request.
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
        // This is set before chatRoomNazev is read, so a room name with diacritics is decoded as
        // UTF-8.
        request.setCharacterEncoding("utf-8");

        String chatRoomNazev = request.getParameter("chatRoomNazev");
        // The room creator is always the session user. A session without id_uzivatele throws
        // NullPointerException before the database is touched.
        int id_uzivatel = (int) request.getSession().getAttribute("id_uzivatele");

        Connection conn = null;

        try {
            Class.forName("com.mysql.jdbc.Driver");
            conn = DriverManager.getConnection(dbURL, dbUser, dbPass);

            //vytovreni chat roomu dle stanovených parametrů
            String sqlInsert = "INSERT INTO chat_room(nazev, id_stav_room, uzivatel_id_uzivatele) values (?, '1', ?)";
            // The room insert and the event log insert run as separate auto-committed statements.
            // If the log insert fails, the room already exists but the exception still reaches the
            // caller.
            PreparedStatement statementInsert = conn.prepareStatement(sqlInsert);
            statementInsert.setString(1, chatRoomNazev);
            statementInsert.setInt(2, id_uzivatel);
            statementInsert.executeUpdate();

            //vypsání do eventlogu po novém vytvoření chat roomu
            String eventPopis = "Vytovreni noveho chat roomu " + chatRoomNazev;
            PreparedStatement psEventLog = conn.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'ChatRoom', ?, ?)");
            psEventLog.setString(1, eventPopis);
            psEventLog.setInt(2, id_uzivatel);
            psEventLog.executeUpdate();
            
            // This is reached only when both inserts succeeded.
            response.sendRedirect("chatRoom.jsp");
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("chatRoom.jsp: Nepovedlo se vytvořit chat room, vyskytla se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                // Close errors are swallowed so that any exception from the try block is the one
                // that propagates.
                if (conn != null) conn.close();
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
