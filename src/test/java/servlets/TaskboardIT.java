package servlets;

import static org.junit.Assert.assertEquals;
import static servlets.PortalKlient.hodnota;
import static servlets.PortalKlient.sql;

import org.junit.Test;

public class TaskboardIT {

    /** Task, jehoz vlastnikem je jeden uzivatel a zadavatelem druhy. */
    static int task(PortalKlient vlastnik, PortalKlient zadavatel) throws Exception {
        int task = sql("INSERT INTO taskboard(nazev_tasku, popis_task, platnost, id_stav_taskboard) VALUES ('Ukol', 'Popis', '2030-01-01 12:00', 1)");
        sql("INSERT INTO uzivatel_taskboard VALUES (?, ?, 'A', 'N', 'A'), (?, ?, 'N', 'A', 'A')", vlastnik.id, task, zadavatel.id, task);
        return task;
    }

    static String stav(int task) throws Exception {
        return hodnota("SELECT id_stav_taskboard FROM taskboard WHERE id_tasku = ?", task);
    }

    @Test
    public void zmenaStavuVlastnikem() throws Exception {
        PortalKlient vlastnik = PortalKlient.prihlaseny(0);
        int task = task(vlastnik, PortalKlient.prihlaseny(0));

        vlastnik.presmerovano(vlastnik.posli("zmenStavTasku", "taskToMove", String.valueOf(task), "submit", "Hotovy"), "taskboard.jsp", "zmenStavTasku");
        assertEquals("3", stav(task));
        assertEquals(1, vlastnik.eventy("Task"));
    }

    @Test
    public void preplanovaniZadavatelem() throws Exception {
        PortalKlient zadavatel = PortalKlient.prihlaseny(0);
        int task = task(PortalKlient.prihlaseny(0), zadavatel);

        zadavatel.presmerovano(zadavatel.posli("preplanujTaskServlet", "taskPreplanovat", String.valueOf(task), "noveDatum", "2031-02-03 14:30"), "taskboard.jsp", "preplanujTaskServlet");
        assertEquals("2031-02-03 14:30:00", hodnota("SELECT CAST(platnost AS CHAR) FROM taskboard WHERE id_tasku = ?", task));
        assertEquals(1, zadavatel.eventy("Task"));
    }

    @Test
    public void smazaniZadavatelem() throws Exception {
        PortalKlient zadavatel = PortalKlient.prihlaseny(0);
        int task = task(PortalKlient.prihlaseny(0), zadavatel);

        zadavatel.presmerovano(zadavatel.posli("smazTask", "taskSmazat", String.valueOf(task)), "taskboard.jsp", "smazTask");
        assertEquals("0", hodnota("SELECT COUNT(*) FROM taskboard WHERE id_tasku = ?", task));
        assertEquals("0", hodnota("SELECT COUNT(*) FROM uzivatel_taskboard WHERE taskboard_id_tasku = ?", task));
        assertEquals(1, zadavatel.eventy("Task"));
    }

    @Test
    public void zruseniZadavatelem() throws Exception {
        PortalKlient zadavatel = PortalKlient.prihlaseny(0);
        int task = task(PortalKlient.prihlaseny(0), zadavatel);

        zadavatel.presmerovano(zadavatel.posli("zrusTaskServlet", "taskZrusit", String.valueOf(task)), "taskboard.jsp", "zrusTaskServlet");
        assertEquals("4", stav(task));
        assertEquals(1, zadavatel.eventy("Task"));
    }

    @Test
    public void stavMeniJenVlastnikOstatniJenZadavatel() throws Exception {
        PortalKlient vlastnik = PortalKlient.prihlaseny(0);
        PortalKlient zadavatel = PortalKlient.prihlaseny(0);
        int task = task(vlastnik, zadavatel);
        String id = String.valueOf(task);

        zadavatel.posli("zmenStavTasku", "taskToMove", id, "submit", "Hotovy");
        vlastnik.posli("preplanujTaskServlet", "taskPreplanovat", id, "noveDatum", "2031-02-03 14:30");
        vlastnik.posli("smazTask", "taskSmazat", id);
        vlastnik.posli("zrusTaskServlet", "taskZrusit", id);

        assertEquals("Ukol 1 2030-01-01 12:00:00", hodnota("SELECT CONCAT_WS(' ', nazev_tasku, id_stav_taskboard, platnost) FROM taskboard WHERE id_tasku = ?", task));
        assertEquals("2", hodnota("SELECT COUNT(*) FROM uzivatel_taskboard WHERE taskboard_id_tasku = ?", task));
        assertEquals(0, zadavatel.eventy("Task"));
    }
}
