// Stand-in for the support library's Fragment, which Glide names beside the plain Fragment:
// the app uses none, so it holds nothing.
package android.support.v4.app;

public class Fragment {
}
