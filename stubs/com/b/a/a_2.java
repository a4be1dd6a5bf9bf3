package com.b.a;

/**
 * Replacement for the animation library's Animator base (nineoldandroids, obfuscated as com.b.a.a),
 * which no registry serves: only the listener type its callers implement. The work is done by k.
 */
public abstract class a_2 {

    /** Animator listener: a start, b end, c cancel, d repeat. */
    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }
}
