/*
 * Drives the real sketch end to end against a stub controller process, with one shared sketch and
 * one shared device for all tests. Tests press the mouse through the sketch's own event queue,
 * then read from the stub's stdout the bytes the sketch wrote to the port. report writes a line to
 * the stub's stdin, which comes back to the sketch as a controller report. Tests run in name
 * order, so each one starts from the port, flags and DP value left by the tests before it.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.*;
import org.junit.runners.MethodSorters;
import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.serial.Serial;

// One test a job: the real sketch, clicked through its own event queue,
// talking to stubs/device.sh as the robot's controller
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Target_Tracker_Test {
  /**
   * The stub's stdout carries what the sketch sent and its stdin feeds replies back, so sent and
   * report both depend on this process.
   */
  static Process device;
  static Target_Tracker_Proc3_Release_01 sketch;
  static final int YELLOW = 0xFFFFFF1E; // target dot fill(255,255,30)

  @BeforeClass
  public static void start() throws Exception {
    device = new ProcessBuilder("stubs/device.sh").redirectError(ProcessBuilder.Redirect.INHERIT).start();
    while (!Files.exists(Paths.get("/dev/ttyACM0"))) Thread.sleep(50);
    sketch = new Target_Tracker_Proc3_Release_01();
    PApplet.runSketch(new String[] {"Target_Tracker_Proc3_Release_01"}, sketch);
    while (sketch.frameCount < 1) Thread.sleep(50);
    report(""); // Enter once: CRLF before the first report
  }

  @AfterClass
  public static void stop() {
    sketch.dispose();
    device.destroy();
  }

  // what the device received since the last call
  static String sent() throws Exception {
    // The fixed wait gives the sketch time to drain its queue and the stub time to echo, because
    // available only counts bytes already buffered.
    Thread.sleep(400);
    InputStream in = device.getInputStream();
    // Reading exactly available bytes never blocks and returns an empty string when nothing
    // arrived, which is what the off-ring click in t11 expects.
    return new String(in.readNBytes(in.available()));
  }

  static String mouse(int action, int x, int y) throws Exception {
    // Arguments are native event null, time 0, action, no modifiers, x, y, left button and one
    // click.
    sketch.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
    return sent();
  }

  static String click(int x, int y) throws Exception {
    return mouse(MouseEvent.PRESS, x, y);
  }

  static void report(String msg) throws Exception {
    OutputStream out = device.getOutputStream();
    // The newline ends each report as one line, so report("") sends a bare newline.
    out.write((msg + "\n").getBytes());
    out.flush();
    Thread.sleep(400);
  }

  @Test public void t01_start() {
    assertEquals("/dev/ttyACM0", sketch.comName);
    assertEquals("/dev/ttyACM0", sketch.msgCOM);
    assertTrue(sketch.usbPort.port.isOpened());
  }

  @Test public void t02_rescanComPort() throws Exception {
    Serial old = sketch.usbPort;
    // Rescan must close the old Serial and open a new one on the same path.
    click(120, 494);
    assertFalse(old.port.isOpened());
    assertTrue(sketch.usbPort.port.isOpened());
    assertEquals("/dev/ttyACM0", sketch.msgCOM);
    report(""); // the new port's buffer starts empty: Enter again
  }

  @Test public void t03_mouseCoordinates() throws Exception {
    click(30, 20);
    assertEquals(1, sketch.mON);
    click(30, 20);
    assertEquals(0, sketch.mON);
  }

  @Test public void t04_sweep() throws Exception {
    assertEquals("RS1.", click(300, 400));
    assertEquals(" ON", sketch.msgSwp);
    assertEquals("RS0.", click(300, 400));
    assertEquals("OFF", sketch.msgSwp);
  }

  @Test public void t05_radar() throws Exception {
    assertEquals("U1.", click(300, 436));
    assertEquals(" ON", sketch.msgRad);
    assertEquals("U0.", click(300, 436));
    assertEquals("OFF", sketch.msgRad);
  }

  @Test public void t06_gun() throws Exception {
    assertEquals("GA1.", click(300, 470));
    assertEquals(" ON", sketch.msgGun);
    assertEquals("GA0.", click(300, 470));
    assertEquals("OFF", sketch.msgGun);
  }

  @Test public void t07_centre() throws Exception {
    click(300, 400); // sweep on
    assertEquals("RC.", click(600, 400));
    assertEquals("OFF", sketch.msgSwp);
    assertEquals(0, sketch.runFlag);
    assertEquals("GC.", click(600, 470));
  }

  @Test public void t08_dp() throws Exception {
    assertEquals("DP10.", click(600, 428)); // up at 10 stays
    // The nine presses are posted without waiting, so all ten replies arrive in one read. DP
    // starts at 10 and goes down to 1, and the tenth press sends DP1 again.
    for (int i = 0; i < 9; i++) sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 600, 445, PApplet.LEFT, 1));
    assertEquals("DP9.DP8.DP7.DP6.DP5.DP4.DP3.DP2.DP1.DP1.", click(600, 445)); // down stops at 1
    assertEquals("1 ", sketch.msgDP);
  }

  @Test public void t09_modes() throws Exception {
    assertEquals("M2.", click(120, 436));
    assertArrayEquals(new int[] {1, 1, 0}, new int[] {sketch.runFlag, sketch.radFlag, sketch.gunFlag});
    assertEquals("M3.", click(170, 436));
    assertArrayEquals(new int[] {1, 1, 1}, new int[] {sketch.runFlag, sketch.radFlag, sketch.gunFlag});
    assertEquals("M1.", click(60, 436));
    assertArrayEquals(new int[] {0, 0, 0}, new int[] {sketch.runFlag, sketch.radFlag, sketch.gunFlag});
  }

  @Test public void t10_reset() throws Exception {
    report(">1240,45.");
    // The report places the dot at about (329.3, 312.3), so the pixel at (329, 312) is sampled.
    assertEquals(YELLOW, sketch.get(329, 312));
    click(750, 50);
    assertNotEquals(YELLOW, sketch.get(329, 312));
  }

  @Test public void t11_aim() throws Exception {
    assertEquals("RM0.", click(43, 382));
    assertEquals("RM180.", click(757, 382));
    // A click off the ring sends nothing, and a drag aims the same way a press does.
    assertEquals("", click(400, 200)); // off the ring
    assertEquals("RM90.", mouse(MouseEvent.DRAG, 399, 30));
  }

  @Test public void t12_targetReport() throws Exception {
    report(">1240,45.");
    assertEquals(">1240,45", sketch.msgRx);
    assertEquals(329.3f, sketch.x, 0.1f);
    assertEquals(312.3f, sketch.y, 0.1f);
    assertEquals(YELLOW, sketch.get(329, 312));
    report("x>30,0."); // third character not '>'
    assertEquals(">1240,45", sketch.msgRx);
    assertEquals(329.3f, sketch.x, 0.1f);
    report(">-5,0."); // refresh only
    assertEquals(">-5,0", sketch.msgRx);
    // The refresh clears the dot drawn by the earlier report.
    assertNotEquals(YELLOW, sketch.get(329, 312));
  }
}
