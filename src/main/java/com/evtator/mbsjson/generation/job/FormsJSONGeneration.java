/*
 * Builds the JSON that describes a job's filled-in forms and queues photo and signature
 * attachments as mobile transactions. generateArray walks forms, then sections, then fields
 * through the content providers, opening one cursor per level and nesting each level's array under
 * its parent object. generateFormFieldsJSONRecords takes a separate pass over every field of the
 * job and hands each image file to generateBase64Records. generateBase64Records splits the file's
 * base64 text into chunks and stores each chunk as one FORMFILE record built by
 * FormFieldAttachmentGenerator. Both passes are driven by the job id fixed at construction.
 */
package com.evtator.mbsjson.generation.job;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.evtator.mbsjson.generation.ClientMessageToServer;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSSocket;
import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsForJobContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormSectionsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;
import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ClientMessageToServer for the AddProperty helpers used to fill every JSON object here.
 */
public class FormsJSONGeneration extends ClientMessageToServer {

    /**
     * Job id appended to the forms query URI and to the job-fields query URI.
     */
    final long _lJobID;
    /**
     * Form ids to include in generateArray. The list is kept as passed, not copied, and forms of
     * the job missing from it are skipped. generateFormFieldsJSONRecords ignores it.
     */
    ArrayList<Long> _FormsToProcess;

    public FormsJSONGeneration(long JobID, ArrayList<Long> FormsToProcess) {
        _lJobID = JobID;
        _FormsToProcess = FormsToProcess;
    }

    public JSONArray generateArray(ContentResolver cr) throws JSONException {
        Cursor crForms = cr.query(OnCallFormsContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(_lJobID)).build(),
                new String[]{"_id", "FormName"}, null, null, null);

        JSONArray jArr = new JSONArray();

        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty array is returned.
        crForms.moveToFirst();
        while (!crForms.isAfterLast()) {

            Long FormID = MBSCursorHelper.getLong(crForms, "_id");

            // contains compares with Long.equals, so ids match by value rather than by boxed
            // identity.
            if (_FormsToProcess.contains(FormID)) {
                JSONObject jObjForm = new JSONObject();
                AddPropertyStr(jObjForm, "NAME", MBSCursorHelper.getString(crForms, "FormName"));
                // SECTIONS is put directly rather than through an AddProperty helper because its
                // value is a nested array.
                jObjForm.put("SECTIONS", generateSectionsArray(cr, FormID));

                jArr.put(jObjForm);
            }

            crForms.moveToNext();
        }

        crForms.close();

        return jArr;
    }

    private JSONArray generateSectionsArray(ContentResolver cr, long FormID) throws JSONException {

        Cursor crSections = cr.query(OnCallFormSectionsContentProvider.URIS.FORMID_URI.buildUpon().appendPath(Long.toString(FormID)).build(),
                new String[]{"_id", "Caption", "SectionNo"},
                null, null, null);

        JSONArray jArr = new JSONArray();

        crSections.moveToFirst();
        while (!crSections.isAfterLast()) {
            JSONObject jObjSection = new JSONObject();
            AddPropertyStr(jObjSection, "NAME", MBSCursorHelper.getString(crSections, "Caption"));
            AddPropertyLong(jObjSection, "SEQUENCE", MBSCursorHelper.getLong(crSections, "SectionNo"));

            // The section's own _id, not SectionNo, selects its fields; SectionNo is only sent as
            // SEQUENCE.
            jObjSection.put("FIELDS", generateFieldsArray(cr, MBSCursorHelper.getLong(crSections, "_id")));

            jArr.put(jObjSection);
            crSections.moveToNext();
        }

        crSections.close();

        return jArr;
    }

    private JSONArray generateFieldsArray(ContentResolver cr, long SectionID) throws JSONException {
        Cursor crFields = cr.query(OnCallFormFieldsContentProvider.URIS.SECTIONID_URI.buildUpon().appendPath(Long.toString(SectionID)).build(),
                new String[]{"_id", "Caption", "Sequence", "DataType", "Data"}, null, null, null);

        JSONArray jArr = new JSONArray();

        crFields.moveToFirst();

        while (!crFields.isAfterLast()) {

            String strDataType = MBSCursorHelper.getString(crFields, "DataType");
            // The parsed type only chooses how Data is read. TYPE still carries the raw DataType
            // string, and every type other than Time and Date falls through to a plain string
            // read.
            TableOnCallFormFields.FieldTypes fieldType = TableOnCallFormFields.FieldTypes.getDataType(strDataType, TableOnCallFormFields.FieldTypes.Text);

            JSONObject jObjField = new JSONObject();
            AddPropertyStr(jObjField, "CAPTION", MBSCursorHelper.getString(crFields, "Caption"));
            AddPropertyLong(jObjField, "SEQUENCE", MBSCursorHelper.getLong(crFields, "Sequence"));
            AddPropertyStr(jObjField, "TYPE", strDataType);
            if (fieldType == TableOnCallFormFields.FieldTypes.Time) {
                MBSDateTime dtTime = MBSCursorHelper.getTime(crFields, "Data");
                // An empty time is sent as an empty VALUE. Otherwise the date part is overwritten
                // with a fixed date, so the XML date-time carries only the stored time of day.
                if (!dtTime.isEmpty()) {
                    dtTime.setDate(2000, 0, 1);
                    AddPropertyStr(jObjField, "VALUE", dtTime.toXMLDateTime()); //value is stored as an XML encoded string
                } else {
                    AddPropertyStr(jObjField, "VALUE", "");
                }
            } else { //put value through all other types of conversions based on field type
                String strValue = "";
                switch (fieldType) {
                    // Photo and Signature send the stored string as it is, exactly like the
                    // default branch. Their file contents travel separately as FORMFILE records.
                    case Photo:
                        strValue = MBSCursorHelper.getString(crFields, "Data");
                        break;
                    case Signature:
                        strValue = MBSCursorHelper.getString(crFields, "Data");
                        break;
                    case Date:
                        // Date values go through the helper's XML conversion, giving VALUE the
                        // same XML date-time form as Time fields.
                        strValue = MBSCursorHelper.getDateTimeAsXMLString(crFields, "Data");
                        break;
                    default:
                        strValue = MBSCursorHelper.getString(crFields, "Data");
                }

                AddPropertyStr(jObjField, "VALUE", strValue);
            }

            jArr.put(jObjField);
            crFields.moveToNext();
        }

        crFields.close();

        return jArr;
    }


    public void generateFormFieldsJSONRecords(Context context, MainForm.GenerateCompletion generateCompletion) {

        // Rows from this provider carry FormName, SectionName and SectionNo next to the field
        // columns, which the attachment header needs. The null projection fetches every column.
        Uri queryUri = OnCallFormFieldsForJobContentProvider.URIS.JOBID_URI.buildUpon().appendPath(Long.toString(_lJobID)).build();


        // Call and action numbers are read once and stamped on every attachment record for this
        // job.
        JobDBItem job = new JobDBItem(context,_lJobID);
        long callNo = job.getCallNo();
        long callActionNo = job.getCallActionNo();


        Cursor crFFields = context.getContentResolver().query(queryUri, null, null, null, null);


        crFFields.moveToFirst();

        while (!crFFields.isAfterLast()) {

            String strDataType = MBSCursorHelper.getString(crFFields, "DataType");
            TableOnCallFormFields.FieldTypes fieldType = TableOnCallFormFields.FieldTypes.getDataType(strDataType, TableOnCallFormFields.FieldTypes.Text);

            // Only image fields produce FORMFILE records; all other field types are passed over.
            if (fieldType == TableOnCallFormFields.FieldTypes.Photo || fieldType == TableOnCallFormFields.FieldTypes.Signature) {
                String formName = MBSCursorHelper.getString(crFFields, "FormName");
                String sectionName = MBSCursorHelper.getString(crFFields, "SectionName");
                int sectionNo = MBSCursorHelper.getInt(crFFields, "SectionNo");
                int fieldSequence = MBSCursorHelper.getInt(crFFields, "Sequence");
                String fieldCaption = MBSCursorHelper.getString(crFFields, "Caption");
                String data  = MBSCursorHelper.getString(crFFields, "Data");

                FormFieldAttachmentGenerator attachmentGenerator = new FormFieldAttachmentGenerator(callNo, callActionNo, formName, sectionName, sectionNo, fieldSequence, fieldCaption, fieldType);

                // Data holds the image file's path. An empty path still queues one record with
                // empty FILENAME and BASE64 and with both FILESTART and FILEEND true.
                if (!data.equals("")) {
                    File sourceFile  = null;
                    String fullFilePathPhoto = data;
                    // A signature is first re-encoded into a JPEG temp copy. If that fails the
                    // path becomes null and nothing is queued for the field. A photo is sent from
                    // its own path.
                    if(fieldType == TableOnCallFormFields.FieldTypes.Signature){
                        sourceFile = createTempSignatureFile(data);
                        fullFilePathPhoto = sourceFile == null ? null : sourceFile.getPath();
                    }

                    if (fullFilePathPhoto != null) {
                        generateBase64Records(fullFilePathPhoto,context.getContentResolver(), generateCompletion, attachmentGenerator,"FORMFILE");
                    }

                    // File.delete removes a directory only when it is empty, so the Temp folder
                    // stays if other files remain. The source signature file is not removed here.
                    if(fieldType == TableOnCallFormFields.FieldTypes.Signature && sourceFile != null){
                        try {
                            sourceFile.delete();
                            sourceFile.getParentFile().delete();//Temp folder
                        }catch (Exception ex){
                            Log.d("DELETE", "Failed to delete file ["+ ex.getMessage() +"]");
                        }
                    }


                } else {
                    String fileName = data;
                    JSONObject jObjRec = attachmentGenerator.generateJSON(fileName, "", true, true);
                    MBSDBHelper.addToMobileTransactions(context.getContentResolver(), "FORMFILE", jObjRec);
                }

            }

            crFFields.moveToNext();
        }

        crFFields.close();
    }

    /**
     * Writes a JPEG copy of the image into a "Temp" sub-folder of the source's folder, under the
     * same file name. On an I/O failure the stack trace is printed, the copy is deleted and null is
     * returned.
     */
    private File createTempSignatureFile(String fullFilePathPhoto){
        File tmpFile = null;
        try {
            File fileOld = new File(fullFilePathPhoto);
            // The copy keeps the source's file name, so a same-named file already in Temp is
            // overwritten.
            File dir = new File(fileOld.getParent(), "Temp");
            dir.mkdirs(); //create Temp folder
            tmpFile = new File(dir, fileOld.getName());
            tmpFile.createNewFile();


            try (FileInputStream fis = new FileInputStream(fileOld);
                 FileOutputStream fos = new FileOutputStream(tmpFile)) {

                // The whole image is decoded into memory and re-encoded before a single write to
                // the copy.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                byte[] bitmapAsByteArr = MBSFileHelper.PNGToJPEG(bitmap);

                fos.write(bitmapAsByteArr);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (tmpFile != null) tmpFile.delete();
            tmpFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (tmpFile != null) tmpFile.delete();
            tmpFile = null;
        }

        return tmpFile;
    }

    /**
     * Static, taking the generator as a parameter. The generator supplies each record's
     * identifying fields, and transactionType names the queued transaction. Progress is reported
     * only when generateCompletion is non-null.
     */
    public static void generateBase64Records(String pathFileName, ContentResolver cr, MainForm.GenerateCompletion generateCompletion,
                                            FormFieldAttachmentGenerator generator, String transactionType) {

        File file = new File(pathFileName);
        String fileName = file.getName();
        File fileTmp = null;

        // The base64 text comes from the temp file the helper writes, and it is read back in
        // chunks rather than held whole in memory. The finally block deletes that file whether
        // reading succeeds or fails.
        fileTmp = new File(MBSFileHelper.generateBase64TempFile(file));

        try (FileInputStream is = new FileInputStream(fileTmp)) {


            // Chunk size is the socket's maximum packet size, capped at 786375 bytes.
            int byteBufferSize = MBSSocket.getMaxPacketSize();
            if ( byteBufferSize > 786375){
                byteBufferSize = 786375;
            }
            byte[] buffer = new byte[byteBufferSize];

            // Assume a 2,000,000-byte base64 file and each read filling the buffer. Then 2000000 /
            // 786375 = 2, so the progress total is 2 + 1 = 3. That matches the three chunks of
            // 786375, 786375 and 427250 bytes.
            int recordsCount = (int) (fileTmp.length() / (buffer.length));

            if(generateCompletion != null){
                generateCompletion.showAttachmentProgress("Processing Records for '" + fileName +"'", recordsCount +1);
            }


            int iFirstRec = 1;
            // The first read primes the loop. An empty temp file returns -1 here, so no record is
            // queued and the progress is shown and then dismissed.
            int iRead = is.read(buffer);


            while (iRead != -1) {

                if(generateCompletion != null){
                    generateCompletion.updateAttachmentProgress();
                }

                JSONObject jObjRec;

                // Decoding only iRead bytes keeps a shorter last chunk from picking up bytes left
                // in the buffer by the previous read.
                String bufferAsString = new String(buffer, 0, iRead);

                // Only the first record has FILESTART. FILEEND is set on the chunk after which the
                // next read finds the end of the file, which in the example above is the 427250-byte
                // chunk.
                int iNext = is.read(buffer);
                jObjRec = generator.generateJSON(fileName, bufferAsString, iFirstRec == 1, iNext == -1);

                // Each chunk becomes its own transaction, queued in file order.
                MBSDBHelper.addToMobileTransactions(cr, transactionType, jObjRec);

                iRead = iNext;
                iFirstRec = 0;
            }

        } catch (FileNotFoundException e) {
            ErrorHandling.LogException(e);
        } catch (IOException e) {
            ErrorHandling.LogException(e);
        }finally {
            // fileTmp is the base64 copy, not the source file, so the photo or signature image is
            // left in place.
            fileTmp.delete();
            if(generateCompletion != null){
                generateCompletion.dismissAttachmentProgress();
            }
        }

    }


    /**
     * Holds the identifying fields of one form field, so every chunk of its attachment carries the
     * same header and differs only in file name, base64 text and the start and end flags. It is a
     * non-static inner class, so it is created from an instance of the outer class.
     */
    public class FormFieldAttachmentGenerator extends ClientMessageToServer {

        private final long CallNo;
        private final long ActionNo;
        private final String FormName;
        private final String SectionName;
        private final int SectionSequence;
        private final int FieldSequence;
        private final String FieldCaption;
        private final TableOnCallFormFields.FieldTypes DataType;

        public FormFieldAttachmentGenerator(long CallNo, long ActionNo, String FormName, String SectionName,
                                            int SectionSequence, int FieldSequence, String FieldCaption, TableOnCallFormFields.FieldTypes DataType) {

            this.CallNo = CallNo;
            this.ActionNo = ActionNo;
            this.FormName = FormName;
            this.SectionName = SectionName;
            this.SectionSequence = SectionSequence;
            this.FieldSequence = FieldSequence;
            this.FieldCaption = FieldCaption;
            this.DataType = DataType;
        }

        /**
         * Returns null after logging if any property cannot be added. BASE64 is put directly, and
         * the remaining properties go through the inherited AddProperty helpers.
         */
        public JSONObject generateJSON(String fileName,String base64, boolean FileStart, boolean FileEnd) {
            JSONObject jObjRec = new JSONObject();
            try {
                AddPropertyLong(jObjRec, "CALLNUMBER", CallNo);
                AddPropertyLong(jObjRec, "CALLACTIONNUMBER", ActionNo);
                AddPropertyStr(jObjRec, "FORM", FormName);
                AddPropertyStr(jObjRec, "SECTIONNAME", SectionName);
                AddPropertyInt(jObjRec, "SECTIONSEQUENCE", SectionSequence);
                AddPropertyStr(jObjRec, "FILENAME", fileName);
                AddPropertyInt(jObjRec, "FIELDSEQUENCE", FieldSequence);
                AddPropertyStr(jObjRec, "FIELDCAPTION", FieldCaption);
                AddPropertyStr(jObjRec, "TYPE", DataType.getDBVal());
                jObjRec.put("BASE64", base64);
                AddPropertyBool(jObjRec, "FILESTART", FileStart);
                AddPropertyBool(jObjRec, "FILEEND", FileEnd);

            } catch (JSONException e) {
                jObjRec = null;
                ErrorHandling.LogException(e);
            }
            return jObjRec;
        }

    }
}
