/*
 * Methods that read and rewrite locals: run computes, prints and returns a sum, srun does so
 * statically without printing, two updates two copies of a, loop prints elements until one exceeds
 * 3, and io closes a FileReader before counting.
 */
package p;

import java.io.FileReader;

public class Calc {
    int run(int a) {
        int b = a + 1;
        int sum = a + b;
        sum = sum * 2;
        System.out.println(sum);
        return sum;
    }

    static int srun(int a) {
        int b = a + 1;
        int sum = a + b;
        sum = sum * 2;
        return sum;
    }

    void two(int a) {
        int x = a;
        int y = a;
        x = x + 1;
        y = y + 1;
        System.out.println(x + y);
    }

    void loop(int[] xs) {
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] > 3) break;
            System.out.println(xs[i]);
        }
    }

    void io(String f) throws Exception {
        int n = 0;
        new FileReader(f).close();
        n++;
    }
}
