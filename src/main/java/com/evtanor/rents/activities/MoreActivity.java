/*
 * Builds the More tab screen. onCreate inflates the layout, attaches a click listener to each of
 * six row views and sets up the navigation bar, and onResume sets up the bar again each time the
 * screen comes back. Each listener forwards to a public handler that starts another activity
 * through the tab host returned by getTabActivityInstance. One handler passes a local PDF file URI
 * and display extras to the PDF viewer activity, and one passes a URL to the web view activity.
 * The rest start list or about screens with no extras.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

public class MoreActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_more);

		setEventListener();
		
		setNavBarItems();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		setNavBarItems();
	}

	/**
	 * finish is overridden with an empty body, so a call to finish on this tab activity does not
	 * close it.
	 */
	@Override
	public void finish() {
	}

	/**
	 * Hides the web view bar and both side buttons, then sets the title. It runs in onCreate and
	 * again in onResume, so the bar is reset whenever this screen returns to the front.
	 */
	private void setNavBarItems(){
		hideWebViewBar();
		setLeftNavItemHidden(true);
		setRightNavItemHidden(true);
		setNavBarTitle("More");
	}

	public void onCreditApplications(View v)
	{
		Intent intent = new Intent(getTabActivityInstance(), MoreAppsActivity.class);
		getTabActivityInstance().startActivity(intent);
	}

	public void onDamageWaiver(View v)
	{
        // The PDF's absolute file comes from IOHelper and is wrapped as a file URI. The viewer
        // receives that URI, the file name and a display title, with DisplayBar set to false.
        Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("DamageWaiver_BL.pdf"));
        Intent intent = new Intent(getTabActivityInstance(), PDFNetViewerActivity.class);
        intent.putExtra("DisplayBar", false);
        intent.putExtra("URI", uri);
        intent.putExtra("PdfFileName", "DamageWaiver_BL.pdf");
        intent.putExtra("PdfFileTitle", "Damage Waiver");
        getTabActivityInstance().startActivity(intent);
	}

	public void onLineCards(View v)
	{
		Intent intent = new Intent(getTabActivityInstance(), MoreLineCardsActivity.class);
		getTabActivityInstance().startActivity(intent);
	}

	public void onAbout(View v)
	{
		Intent intent = new Intent(getTabActivityInstance(), AboutActivity.class);
		getTabActivityInstance().startActivity(intent);
	}

	public void onUsedEquipments(View v)
	{
		Intent intent = new Intent(getTabActivityInstance(), WebViewActivity.class);
		intent.putExtra("URL", "http://usedequipment.rental.example/");
		getTabActivityInstance().startActivity(intent);
	}
	
	public void onWebLinks(View v)
	{
		Intent intent = new Intent(getTabActivityInstance(), WebLinksActivity.class);
		getTabActivityInstance().startActivity(intent);
	}
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. Each row
	 * ID used here must exist in that layout, or the chained setOnClickListener call throws a
	 * NullPointerException.
	 */
	private void setEventListener() {
		this.findViewById(R.id.LinearLayoutCreditApplications).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCreditApplications(v);
			}
		});
		this.findViewById(R.id.LinearLayoutDamageWaiver).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDamageWaiver(v);
			}
		});
		this.findViewById(R.id.LinearLayoutLineCards).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLineCards(v);
			}
		});
		this.findViewById(R.id.LinearLayoutAbout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAbout(v);
			}
		});
		this.findViewById(R.id.LinearLayoutUsedEquipments).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onUsedEquipments(v);
			}
		});
		this.findViewById(R.id.LinearLayoutWebLinks).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onWebLinks(v);
			}
		});
	}
}
