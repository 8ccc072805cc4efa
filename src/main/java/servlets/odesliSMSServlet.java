package servlets;

import com.twilio.Twilio;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.type.PhoneNumber;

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
 * @web servlet spuštěný při potvrzení odeslání vytvořené sms zprávy.
 */
@WebServlet(name = "sendSMS", urlPatterns = {"/sendSMS"})
public class odesliSMSServlet extends HttpServlet {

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
        // The sender name and user id come from the session, not from the request.
        HttpSession session = request.getSession();
        
        //inicializace twilio api
        String SID_UCTU = "YOUR_TWILIO_ACCOUNT_SID";
        String AUTORIZACNI_TOKEN = "YOUR_TWILIO_AUTH_TOKEN";

        String smsZprava = request.getParameter("zpravaSMS");
        String telefoniCislo = request.getParameter("telefoniCislo");

        //pokud nebylo vyplněno telefonní číslo, nastaví se testovací příjemce trial účtu
        if (telefoniCislo == null) {
            telefoniCislo = "+15005550006";
        }

        String odesilatel = (String) session.getAttribute("uzivatel");
        Connection con = null;
        try {
            // The SMS is sent before the database is opened. A database failure afterwards leaves
            // a sent message with no archive row.
            Twilio.init(SID_UCTU, AUTORIZACNI_TOKEN);
            Message message = Message.creator(new PhoneNumber(telefoniCislo),
                    new PhoneNumber("+15005550006"),
                    smsZprava)
                    .create();
            System.out.println(message.getSid());

            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");

            // The archive text has the form "sender: message". A session without uzivatel yields
            // "null: message".
            String obsah = odesilatel + ": " + smsZprava;
            PreparedStatement psOdeslanaSMS = con.prepareStatement("INSERT INTO archiv_zprav(datum_odeslani, prijemce, obsah_zpravy, uzivatel_id_uzivatele, typ_zpravy) values (NOW(), ?, ?, ?, 'sms')");
            psOdeslanaSMS.setString(1, telefoniCislo);
            psOdeslanaSMS.setString(2, obsah);
            // A session without id_uzivatele throws NullPointerException here, after the SMS has
            // already gone out.
            psOdeslanaSMS.setInt(3, (int) session.getAttribute("id_uzivatele"));
            psOdeslanaSMS.executeUpdate();
            response.sendRedirect("sms.jsp");
        } catch (Exception e) {
            throw new RuntimeException("sms.jsp: Nepovedlo se odeslat sms zpravu.", e);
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
