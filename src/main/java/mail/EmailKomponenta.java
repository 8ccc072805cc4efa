package mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Komponenta odesilajici emaily pres SMTP server.
 */
public class EmailKomponenta {

    public static void sendEmail(String host, String port, final String uzivatel, final String heslo,
            String prijemce, String predmet, String zprava) throws MessagingException {
        // nastaveni SMTP serveru, prihlaseni probehne, pokud jej server nabizi
        Properties properties = new Properties();
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");

        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(uzivatel, heslo);
            }
        });

        // vytvoreni a odeslani zpravy
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(uzivatel));
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(prijemce));
        msg.setSubject(predmet, "UTF-8");
        msg.setSentDate(new Date());
        msg.setText(zprava, "UTF-8");

        Transport.send(msg);
    }
}
