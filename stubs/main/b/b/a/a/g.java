/*
 * Stand-in for the ffmpeg wrapper's load handler (package b.b.a.a), written from its callers:
 * d.a(g) calls c() when ffmpeg is there but fails to run.
 */
package b.b.a.a;

public class g {
    public void c() {
    }
}
