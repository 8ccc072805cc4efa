package servlets;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.mail.MessagingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import mail.EmailKomponenta;

/**
 *
 * @web servlet starající se o odesílání emailové notikace o blízkém termínu vypršení aktuálního tasku.
 */
@WebServlet(name = "notifikaceBlizkyTerminServlet", urlPatterns = {"/notifikaceBlizkyTerminServlet"})
public class notifikaceTaskuServlet extends HttpServlet {

    //Smtp
    private String host;
    // These are filled only in init from context init parameters. A parameter that is not
    // configured stays null and is passed to sendEmail as null.
    private String port;
    private String uzivatel;
    private String heslo;

    // This runs once per servlet instance before any request, so all requests share these SMTP
    // settings.
    public void init() {
        // nastavení dat pro smtp server
        ServletContext context = getServletContext();

        this.host = context.getInitParameter("host");
        this.port = context.getInitParameter("port");
        this.uzivatel = context.getInitParameter("user");
        this.heslo = context.getInitParameter("pass");
    }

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

        String prijemce = "";
        String prijemceStringID = "";
        int prijemceID = 0;
        String taskStringID = "";
        int taskID = 0;
        String predmet = "Notifikace";
        String zprava = "";
        String resultMessage = "";

        Connection con = null;
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost/diplomova_prace", "root", "");

            HttpSession session = request.getSession();

            //výpis všech tasků uživatelů, u kterých ještě nebyla odeslána notifikace
            PreparedStatement psNotifikace = con.prepareStatement("Select * from taskboard JOIN uzivatel_taskboard ON id_tasku = taskboard_id_tasku JOIN uzivatel ON id_uzivatele = uzivatel_taskboard.uzivatel_id_uzivatele where uzivatel_taskboard.notifikace = 'N' ");

            //uložení výpisu tasků do result setu
            ResultSet rsNotifikace = psNotifikace.executeQuery();

            //vypsání dnešního dne
            Date dnes = null;
            // Today's date comes from the database clock, reduced to the date, so the day
            // difference below is measured against the database's day rather than the JVM clock.
            PreparedStatement dnesniDatum = con.prepareStatement("SELECT STR_TO_DATE(NOW(), '%Y-%m-%d') As DNES");
            ResultSet datum = dnesniDatum.executeQuery();
            // dnes stays null only if no row comes back. In that case the subtraction inside the
            // task loop throws NullPointerException.
            while (datum.next()) {
                dnes = datum.getDate("DNES");
            }
            //cyklus, který postupně prochází uložené tasky
            while (rsNotifikace.next()) {
                //uložení termínu vypršení tasku
                Date platnostAktualnihoTasku = rsNotifikace.getDate("platnost");
                //zjištění rozdílu dny od termínu vypršení tasku
                long rozdil = platnostAktualnihoTasku.getTime() - dnes.getTime();
                // Integer division truncates toward zero. A task due 5 days after today gives 5
                // and gets no mail; one due 2 days ahead gives 2, and an overdue one gives 0 or
                // less, so overdue tasks are notified too. The divisor 86,400,000 fits in int.
                long rozdilDny = rozdil / (1000 * 60 * 60 * 24);

                //pokud rozdíl menší než 3 začne proces odeslání notifikace
                if (rozdilDny < 3) {
                    //uložení výpisu tasku se kterým probíhá prohledávání
                    zprava = "Blíží se termín dokončení úkolu " + rsNotifikace.getString("nazev_tasku") + ". " + "Úkol by měl být dokončený do " + platnostAktualnihoTasku;
                    prijemce = rsNotifikace.getString("email");
                    prijemceStringID = rsNotifikace.getString("uzivatel_id_uzivatele");
                    // The user and task ids identify the uzivatel_taskboard row to flag. Every
                    // user linked to a qualifying task gets their own mail.
                    prijemceID = Integer.parseInt(prijemceStringID);
                    taskStringID = rsNotifikace.getString("taskboard_id_tasku");
                    taskID = Integer.parseInt(taskStringID);

                    //odeslání emailu pomocí funkce implementované v EmailKomponenta
                    EmailKomponenta.sendEmail(host, port, uzivatel, heslo, prijemce, predmet, zprava);
                    // This stays empty when no task qualified, so index.jsp then receives an empty
                    // Message.
                    resultMessage = "Upozornění byly úspěšně odeslány";

                    //nastavení notifikace daného uživatele na task na hodnotu A, aby se notifikace neodesílala znovu
                    PreparedStatement psOdeslanaNotifikace = con.prepareStatement("UPDATE uzivatel_taskboard SET notifikace= 'A' WHERE uzivatel_id_uzivatele = ? AND taskboard_id_tasku = ?");
                    psOdeslanaNotifikace.setInt(1, prijemceID);
                    psOdeslanaNotifikace.setInt(2, taskID);
                    psOdeslanaNotifikace.executeUpdate();

                    String eventPopis = "Odeslani emailu prijemci " + prijemce + "s predmetem zpravy" + predmet + " a zprávou: " + zprava;
                    PreparedStatement psEventLog = con.prepareStatement("INSERT INTO eventlog(datum_eventu, kategorie_eventu, popis_eventu, uzivatel_id_uzivatele) values (NOW(), 'Task', ?, ?)");
                    psEventLog.setString(1, eventPopis);
                    // The log entry is attributed to the user who triggered the run, not to the
                    // recipient. A session without id_uzivatele throws here after the mail has
                    // already been sent and flagged.
                    psEventLog.setInt(2, (int) session.getAttribute("id_uzivatele"));
                    psEventLog.executeUpdate();
                }

            }

        } catch (ClassNotFoundException | SQLException | MessagingException ex) {
            throw new RuntimeException("index.jsp: Nepovedlo se odeslat email, vyskytla se neočekávaná chyba.", ex);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException ex) {
            }
            // This runs on both success and failure. After an exception, the forward still happens
            // and the RuntimeException propagates afterwards, unless the forward itself throws and
            // replaces it.
            request.setAttribute("Message", resultMessage);
            getServletContext().getRequestDispatcher("/index.jsp").forward(request, response);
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
