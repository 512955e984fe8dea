import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reads the forms' private components and waits for what their timers do. */
class Probe {
    static <T> T field(Object objForm, String szName) {
        try {
            Field f = objForm.getClass().getDeclaredField(szName);
            f.setAccessible(true);
            return (T) f.get(objForm);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String log(Main frmMain) {
        return Probe.<javax.swing.JTextArea>field(frmMain, "txtSystemInfo").getText();
    }

    static void waitFor(String szWhat, long nMillis, BooleanSupplier condition) throws InterruptedException {
        long nEnd = System.currentTimeMillis() + nMillis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < nEnd, "timed out waiting for " + szWhat);
            Thread.sleep(20);
        }
    }
}
