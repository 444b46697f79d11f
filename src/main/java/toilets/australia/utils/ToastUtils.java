/*
 * Shows a short or long toast from a stored Context, given only the message text.
 */
package toilets.australia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	Context context;
	
	public ToastUtils(Context context) {
		this.context = context;
	}
	
	public void showShortToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
