/*
 * Stand-in for the ffmpeg wrapper's run handler (package b.b.a.a), written from its callers:
 * b() start, b(line) each line ffmpeg prints, c(output) success, a(output) failure, a() finish.
 */
package b.b.a.a;

public class c_2 {
    public void b() {
    }

    public void b(String line) {
    }

    public void c(String output) {
    }

    public void a(String output) {
    }

    public void a() {
    }
}
