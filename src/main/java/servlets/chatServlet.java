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
 * @web servlet odesílající zprávu do chatRoomu.
 */
@WebServlet(name = "chatServlet", urlPatterns = {"/chatServlet"})
public class chatServlet extends HttpServlet {

    // Connection settings shared by all requests. Each request opens its own connection with them
    // and closes it in the finally block.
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
        // This must run before the first getParameter call, or non-ASCII chat text is decoded with
        // the container's default encoding.
        request.setCharacterEncoding("utf-8");

        HttpSession session = request.getSession();
        String AutorZpravy = (String) session.getAttribute("uzivatel");
        String zprava = request.getParameter("chat");
        String id_room = request.getParameter("id_room");
        // A missing or non-numeric id_room throws NumberFormatException here. This happens before
        // any connection is opened, and the catch below does not handle it.
        int id_room_int = Integer.parseInt(id_room);
        // This is an unboxing cast, so a session without id_uzivatele throws NullPointerException
        // before anything is written.
        int id_uzivatel = (int) session.getAttribute("id_uzivatele");

        Connection conn = null;

        try {
            Class.forName("com.mysql.jdbc.Driver");
            conn = DriverManager.getConnection(dbURL, dbUser, dbPass);

            // vytvoření chat zprávy dle parametrů
            String sql = "Insert into chat_messages (message, uzivatel_id_uzivatele, chat_room_id_chat_room) values (?, ?, ?) ";
            // The message insert and the event log insert are separate auto-committed statements.
            // If the log insert fails, the message is already stored and the caller still gets the
            // exception.
            PreparedStatement statement = conn.prepareStatement(sql);
            statement.setString(1, zprava);
            statement.setInt(2, id_uzivatel);
            statement.setInt(3, id_room_int);
            statement.executeUpdate();

            //vypsání do eventlogu po novém vytvoření chat zprávy
            String eventPopis = "Vytovreni novehe zpravy: " + zprava + ". Jejimz autorem je " + AutorZpravy + " v roomu " + id_room_int;
            PreparedStatement psEventLog = conn.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Chat', ?, ?)");
            psEventLog.setString(1, eventPopis);
            psEventLog.setInt(2, id_uzivatel);
            psEventLog.executeUpdate();
            
            // The redirect is reached only after both inserts succeed. On failure, the wrapped
            // RuntimeException propagates instead.
            response.sendRedirect("chat.jsp");
        } catch (ClassNotFoundException | SQLException ex) {
            throw new RuntimeException("chatRoom.jsp: Nepovedlo se vytvořit chat zprávu, vyskytla se neočekávaná chyba při zpracování sql dotazu.", ex);
        } finally {
            try {
                // A failure while closing is ignored so it cannot replace an exception already
                // thrown from the try block.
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
