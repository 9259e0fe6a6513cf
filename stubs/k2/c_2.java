// Stand-in for the Play services OnCompleteListener (not served here).
package k2;

public interface c_2 {
    void a(h_2 task);
}
