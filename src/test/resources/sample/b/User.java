/*
 * Uses Counter, Util and Thing in simple, qualified and imported forms, and adds an unrelated get
 * and the word count in a comment and a string.
 */
package b;

import a.Counter;
import a.Util;
import a.Thing;

public class User {
    // the count of c; "count" too
    int use(Counter c) {
        c.count = 5;
        int x = c.get() + c.count;
        Counter.Inner i = new Counter.Inner();
        a.Thing t = new Thing();
        return x + Util.twice(2) + t.v + get();
    }

    int get() {
        return 0;
    }

    String label = "count";
}
