/*
 * Sends an exported Excel report by mail off the main thread and then tells the user the outcome.
 * doInBackground reads the comma-separated recipient setting, points the attachment at the export
 * directory, and turns the report name into the subject and a templated body. It passes these to
 * Utils.uploadJsonData only when a recipient exists and the device is online. Its boolean result
 * picks the toast shown in onPostExecute.
 */
package in.dorberia.instantinventory;

import android.content.Context;
import android.os.AsyncTask;

import in.dorberia.instantinventory.services.InstantInventoryLiteApplication;
import in.dorberia.instantinventory.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendMailAsycTask extends AsyncTask<String, Void, Boolean>{
    private Context mActivity;
    private String mReportName;
    private String mReportExcelFileName;

    public SendMailAsycTask(Context activityContext, String reportName, String reportExcelFileName) {
        this.mActivity = activityContext;
        this.mReportName = reportName;
        this.mReportExcelFileName =  reportExcelFileName;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Send Mail
     *
     * @return True, if the mail was queued for sending
     */
    @Override
    protected Boolean doInBackground(String... args) {

        // An empty setting splits into one empty string, which is why the check further down also
        // tests to[0].
        List<String> toList = new ArrayList<String>(Arrays.asList(Utils.getStringFromSharedPreferences(mActivity, "to_email_address").split(",")));
        String to[] = toList.toArray(new String[toList.size()]);
        String[] filePath = {Utils.exportDir(mActivity) + "/" + mReportExcelFileName};
        String subject, body;
        // Normalises the subject: "Inv Stock" becomes "Inventory Stock Report", "Valuation"
        // becomes "Valuation Report", and a name already containing "Report" is kept as is.
        if (!mReportName.contains("Report")) {
            if (!mReportName.contains("Valuation")) {
                mReportName = mReportName.replace("Inv", "Inventory");
            }
            mReportName = mReportName + " Report";
        }
        body = Utils.getStringResourceByNameWithDynamicData(InstantInventoryLiteApplication.from(mActivity), "reportMailBody", mReportName);
        subject = mReportName;
        if (to != null && to.length > 0 && !to[0].equals("")) {
            //send email
            if (Utils.isOnline(InstantInventoryLiteApplication.from(mActivity))) {
                // True means the hand-off was made, not that delivery succeeded; with no recipient
                // or no connection the method returns false.
                Utils.uploadJsonData(to, subject, body, filePath, true, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * After completing background task show the result to the user
     **/
    @Override
    protected void onPostExecute(Boolean mailSent) {
        if (mailSent) {
            Utils.toast(InstantInventoryLiteApplication.from(mActivity), "Report Exported to Excel and email will be sent shortly!");
        } else{
            Utils.toast(InstantInventoryLiteApplication.from(mActivity), "Report Exported to Excel but couldn't send email!");
        }
    }
}
