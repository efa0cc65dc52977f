/*
 * Callback for the three buttons a dialog can offer; AbsBaseDialog stores it and subclasses such
 * as InputDialog call it.
 */
package one.library.dailog;

public interface DialogClickListener {
     void onNegativeButtonClick();
     void onPositiveButtonClick();
     void onNeutralButtonClick();

     /**
      * No-op base, so callers override only the buttons they need.
      */
     class SimpleCallback implements DialogClickListener{
          @Override
          public void onNegativeButtonClick() {
          }

          @Override
          public void onPositiveButtonClick() {
          }
          @Override
          public void onNeutralButtonClick() {
          }
     }
}
