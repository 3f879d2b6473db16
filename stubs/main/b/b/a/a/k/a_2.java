/*
 * Stand-in for the ffmpeg wrapper's "ffmpeg not supported here" exception, thrown by d.a(g).
 */
package b.b.a.a.k;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
