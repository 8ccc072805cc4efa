package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;
import static servlets.PortalKlient.sql;

import org.junit.Test;

public class ChatIT {

    @Test
    public void odeslaniZpravy() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);
        int room = sql("INSERT INTO chat_room(nazev, id_stav_room, uzivatel_id_uzivatele) VALUES ('Porada', 1, ?)", klient.id);

        klient.presmerovano(klient.posli("chatServlet", "chat", "Dobrý den všem", "id_room", String.valueOf(room)), "chat.jsp", "chatServlet");
        assertEquals("Dobrý den všem", hodnota("SELECT message FROM chat_messages WHERE chat_room_id_chat_room = ? AND uzivatel_id_uzivatele = ?", room, klient.id));
        assertEquals(1, klient.eventy("Chat"));
    }

    @Test
    public void vytvoreniChatRoomu() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);

        klient.presmerovano(klient.posli("createChatRoom", "chatRoomNazev", "Projekt Čápi"), "chatRoom.jsp", "createChatRoom");
        assertEquals("Projekt Čápi 1", hodnota("SELECT CONCAT(nazev, ' ', id_stav_room) FROM chat_room WHERE uzivatel_id_uzivatele = ?", klient.id));
        assertEquals(1, klient.eventy("ChatRoom"));
    }

    @Test
    public void zavreniChatRoomu() throws Exception {
        PortalKlient klient = PortalKlient.prihlaseny(0);
        int room = sql("INSERT INTO chat_room(nazev, id_stav_room, uzivatel_id_uzivatele) VALUES ('Stary', 1, ?)", klient.id);

        klient.presmerovano(klient.posli("zavriChatRoomServlet", "chatRoomIDZavrit", "Zavrit chat room " + room), "chatRoom.jsp", "zavriChatRoomServlet");
        assertEquals("2", hodnota("SELECT id_stav_room FROM chat_room WHERE id_chat_room = ?", room));
        assertEquals(1, klient.eventy("ChatRoom"));
    }

    @Test
    public void ciziChatRoomZavreJenAdministrator() throws Exception {
        int room = sql("INSERT INTO chat_room(nazev, id_stav_room, uzivatel_id_uzivatele) VALUES ('Cizi', 1, ?)", PortalKlient.prihlaseny(0).id);
        PortalKlient cizinec = PortalKlient.prihlaseny(0);
        PortalKlient administrator = PortalKlient.prihlaseny(1);

        cizinec.presmerovano(cizinec.posli("zavriChatRoomServlet", "chatRoomIDZavrit", "Zavrit chat room " + room), "chatRoom.jsp", "zavriChatRoomServlet");
        assertEquals("1", hodnota("SELECT id_stav_room FROM chat_room WHERE id_chat_room = ?", room));
        assertEquals(0, cizinec.eventy("ChatRoom"));

        administrator.posli("zavriChatRoomServlet", "chatRoomIDZavrit", "Zavrit chat room " + room);
        assertEquals("2", hodnota("SELECT id_stav_room FROM chat_room WHERE id_chat_room = ?", room));
    }
}
