/*
 * Fills a store detail screen from the StoreNode in the launching intent and turns each row into
 * an outside action started through an intent. onCreate reads mNode before showData runs, and
 * every listener and helper reads that same node afterwards. Most actions only start another
 * activity. Adding the phone to an existing contact takes two steps: a contact picker is started
 * with CONTACT_PICKER_RESULT, onActivityResult matches that code on RESULT_OK, and
 * processAddToContact then writes a new phone row through the Contacts provider.
 */
package com.evtanor.rents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.StoreNode;

import org.tordemex.library.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Detail screen for one store, shown from the StoreNode passed in the launching intent. From here
 * the user can open the map, call, send an SMS, share a vCard, create a contact or add the store's
 * phone to an existing one.
 */
public class StoreInfoActivity extends BaseActivity  {
         
    /**
     * The store shown on this screen. It is set once in onCreate from the "Node" extra and then
     * read by showData, shareContact, sendMessage and processAddToContact.
     */
    private StoreNode mNode;
    
    /**
     * Request code for the contact picker started from the add-to-existing-contact row;
     * onActivityResult only acts on results that carry this code.
     */
    public static final int CONTACT_PICKER_RESULT = 278;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_storeinfo);
        // The launching intent must carry extras with a StoreNode under "Node". With no extras,
        // getExtras() returns null and this line throws, so showData below can rely on mNode being
        // set.
        mNode = (StoreNode) getIntent().getExtras().get("Node");
        
        showData();
        setNavBarItems();   
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
   
    @Override
    public void onStart(){
    	super.onStart();
    }


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	// Any other result code, such as a cancelled pick, falls through and nothing is written to
    	// the contact.
    	if(resultCode == Activity.RESULT_OK)
    	{
    	   switch(requestCode)
    	   {
    	   case CONTACT_PICKER_RESULT:
    		    // On RESULT_OK the picker returns the chosen contact's URI, and
    		    // processAddToContact takes the contact id from its last segment.
    		    Uri uri = data.getData();
    		    processAddToContact(uri);
           }
       }
    }
    
    private void setNavBarItems()
    {      
        setLeftNavItemHidden(false);
        setRightNavItemHidden(true);
        this.setNavBarTitle("Info");
    }

    private void showData() {

        // Copied into a final local so the anonymous listeners below can capture it.
        final StoreNode node = mNode;

        TextView textViewStoreTitle = (TextView) findViewById(R.id.TextViewStoreTitle);
        textViewStoreTitle.setText(node.getStoreKey());
        String branchId = node.getBranchId();
        // The branch suffix is added only when branchId is non-null and non-empty. For example,
        // vendor "North" with branch "12" gives "North Store #12", and with an empty branch gives
        // "North Store".
        String storeName = node.getVendorName()+" Store";

        if (branchId != null && branchId.length() > 0) {
            storeName = storeName+" #"+branchId;
        }

        TextView textViewStoreType = (TextView) findViewById(R.id.TextViewStoreType);
        textViewStoreType.setText(storeName);
        
        TextView textViewPhoneNumber = (TextView) findViewById(R.id.TextViewPhoneNumber);
        textViewPhoneNumber.setText(node.getBusinessPhone());
        
        TextView textViewFax = (TextView) findViewById(R.id.TextViewFax);
        textViewFax.setText(node.getBusinessFax());
        
        TextView textViewWorkStreet = (TextView)findViewById(R.id.TextViewWorkStreet);
        textViewWorkStreet.setText(node.getStreet()); 
        
        TextView textViewWorkOther = (TextView) findViewById(R.id.TextViewWorkOther);
        
        // The parts are joined with single spaces, so a null field shows up as the text "null".
        textViewWorkOther.setText(node.getCity()+" "+node.getProvince()+" "+node.getPostalCode()+" "+node.getCountry());
        
        findViewById(R.id.LinearLayoutWork).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses the same "Node" extra key that this screen reads, so the map screen
                // receives the whole node.
                Intent intent = new Intent(getActivity(),ShowMapPositionActivity.class);
                intent.putExtra("Node", node);
                getActivity().startActivity(intent);
            }
        });
        
        findViewById(R.id.TextViewShareContact).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareContact();
            }
        });
        findViewById(R.id.TextViewSendMessage).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        
        findViewById(R.id.LinearLayoutPhoneNumber).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the phone row asks for confirmation first. Only the Call button starts
                // the call; Cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(node.getBusinessPhone());
                builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call straight away without opening the dialer,
                        // which needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+node.getBusinessPhone()));
                        getActivity().startActivity(intent);                        
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });
        
        findViewById(R.id.LinearLayoutCreateNewContact).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The photo is sent as an extra Data row: one Photo row holding the PNG bytes of
                // the ic_contact drawable, passed under Insert.DATA with the other prefilled
                // fields.
                Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact);
                ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapToByteArray(bit));
                data.add(row);
                // Opens the contacts app's insert screen with the fields prefilled. The contact is
                // created by that app, not by this code.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, node.getStoreKey());
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, node.getVendorName()+" Store");
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "Work");
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, node.getBusinessPhone());
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "Work");
                // The fax number goes in as the secondary phone.
                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, node.getBusinessFax());
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, "Work");
                // The postal address is passed as one string, in the order street, city, province,
                // postal code, country.
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, node.getStreet()+" "+node.getCity()+" "+node.getProvince()+" "+node.getPostalCode()+" "+node.getCountry());
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
                StoreInfoActivity.this.startActivity(intent);
            }

            private byte[] bitmapToByteArray(Bitmap bit) {
                
                ByteArrayOutputStream stream = new ByteArrayOutputStream();  
                // PNG is lossless, so the quality value has no effect; the whole encoded image is
                // held in memory before the array is returned.
                bit.compress(Bitmap.CompressFormat.PNG, 100, stream); 
                return stream.toByteArray();
            }
        });
        
        findViewById(R.id.LinearLayoutAddToExistingContact).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The picked contact comes back through onActivityResult under
                // CONTACT_PICKER_RESULT.
                startActivityForResult(intent, CONTACT_PICKER_RESULT);
            }
        });
    }

    private void shareContact() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The vCard is sent as a file attachment in EXTRA_STREAM, and the chooser lets the user
        // pick the receiving app.
        intent.setType("text/plain");
        // IOHelper writes the store's vCard to a file and returns that file, whose path becomes
        // the shared URI.
        File file = IOHelper.sharedInstance().createVCFFile(mNode);
               
         // The concatenation uses File.toString, which gives the file's path, so the result is a
         // file: URI for that path.
         Uri uri = Uri.parse("file://" + file);
         intent.putExtra(Intent.EXTRA_STREAM, uri);
         
         intent.putExtra(Intent.EXTRA_SUBJECT, "Contact");
         
         startActivity(Intent.createChooser(intent, "Send email..."));
    }

    private void sendMessage() {
        final StoreNode node = mNode;
        
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);   
        // Lets the user choose which number the SMS goes to: the neutral button uses the fax
        // number and the positive button uses the phone number.
        dlg.setMessage("Send via");
        dlg.setNeutralButton("Fax", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);        
                // ACTION_VIEW with an sms: URI opens a messaging app addressed to that number,
                // with no message body.
                sendIntent.setData(Uri.parse("sms:" + node.getBusinessFax()));
                StoreInfoActivity.this.startActivity(sendIntent);
            }
        });
        
        dlg.setPositiveButton("Phone", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);        
                sendIntent.setData(Uri.parse("sms:" + node.getBusinessPhone()));
                StoreInfoActivity.this.startActivity(sendIntent);
            }
        });
        dlg.setNegativeButton("Cancel", null);
        dlg.show();
    }
    
    /**
     * Adds the store's phone to the picked contact as a work phone.
     */
    public void processAddToContact(Uri uri )
    {
        // The last path segment of the picked URI is the contact id. The phone is added as a new
        // Data row of that contact's first raw contact.
        ContentResolver cr = getContentResolver();              
        
        String contactIdStr = uri.getLastPathSegment();
                
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?"; 
                
        String[] selectionArgs = new String[] {contactIdStr}; 
        
        // One contact can have several raw contacts; only the _ID of the first row returned is
        // used.
        Cursor rawContacts = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts._ID}, selection, selectionArgs, null);
        // If no raw contact matches, rawContactIdStr stays null, and that null is what goes into
        // the RAW_CONTACT_ID value below.
        String rawContactIdStr = rawContacts.moveToFirst() ? rawContacts.getString(0) : null;
        // Closed straight away, since only the one id is needed.
        rawContacts.close();
        
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Builds a single insert of a Phone Data row with type TYPE_WORK and the store's business
        // phone as the number.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactIdStr)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mNode.getBusinessPhone())
                .build());
        
        // The one-operation batch runs under the Contacts authority. A failure is shown to the
        // user, and the caller gets no result either way.
        try {
            cr.applyBatch(android.provider.ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
            UIUtils.showAlertWithOkButton(this, "Couldn't add the phone to the contact", "Error", null);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            UIUtils.showAlertWithOkButton(this, "Couldn't add the phone to the contact", "Error", null);
        }
    }
   
}
