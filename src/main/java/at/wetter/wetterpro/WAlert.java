/*
 * Builds and shows modal alert dialogs through three static ShowAlert overloads. The first two
 * report an error with a single OK button that only closes the dialog, and the first also puts the
 * error code in the title. The third asks a yes/no question. When its context is the tab activity,
 * it finishes that activity's startup through initial() after either answer, so the tab screen
 * stays unbuilt until the user chooses.
 */
package at.wetter.wetterpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

public class WAlert {
	
	public static void ShowAlert(Context C,String ErrorDescription,int ErrorCode,final WebView view)
	{
		AlertDialog alertDialog = new  AlertDialog.Builder(C).create();
		alertDialog.setIcon(R.drawable.alert02);
		alertDialog.setTitle(C.getString(R.string.ALERT_MSG_TITLE)+", "+"Error Code: "+ErrorCode);
		alertDialog.setMessage(ErrorDescription);
		alertDialog.setCancelable(false);
		alertDialog.setButton(C.getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}});
		alertDialog.show(); 
	}
	
	public static void ShowAlert(Context C,String ErrorDescription, final WebView view)
	{
		AlertDialog alertDialog = new  AlertDialog.Builder(C).create();
		alertDialog.setIcon(R.drawable.alert02);
		alertDialog.setTitle(C.getString(R.string.ALERT_MSG_TITLE));
		alertDialog.setMessage(ErrorDescription);
		alertDialog.setCancelable(false);
		alertDialog.setButton(C.getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}});
		alertDialog.show(); 
	}
	
	public static void ShowAlert(Context C,String AlertText,String Title)
	{
		// Any other context still gets the data work in the listeners but no initial() call;
		// resolving this once here lets both listeners use it without casting.
		final TabLayoutActivity activity = (C instanceof TabLayoutActivity)? ((TabLayoutActivity) C) : null; 
		final DLL dll = new DLL(C);			
		AlertDialog alertDialog = new  AlertDialog.Builder(C).create();
		alertDialog.setIcon(R.drawable.alert01);
		alertDialog.setTitle(Title);
		alertDialog.setMessage(AlertText);
		// With back-key dismissal turned off, the user must pick a button, and the buttons are the
		// only path that reaches initial().
		alertDialog.setCancelable(false);
		alertDialog.setButton(C.getString(R.string.yes), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			dll.SynchronizeData();
			
			if(activity != null)
				activity.initial();
		}});
		alertDialog.setButton2(C.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Storing this flag makes the next TabLayoutActivity.onCreate skip this prompt and
				// go straight to initial().
				dll.SaveData("isFirstTime", "true", "generaldata");
				
				if(activity != null)
					activity.initial();
			}
		});
		alertDialog.show();
	}
		
	
}
