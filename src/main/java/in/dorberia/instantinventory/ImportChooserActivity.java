/*
 * Lists the import kinds from resources. A tap opens the file list with that kind's import flag,
 * and its name as the title.
 */
package in.dorberia.instantinventory;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists what can be imported; the picked kind opens the file choice.
 */
public class ImportChooserActivity extends ListDetailsActivity {

	/** The ReadExcel/ReadCSV flag of each entry of R.array.import_kinds. */
	private static final int[] IMPORT_FLAGS = {0, 1, 2, 3, 6};

	public ImportChooserActivity() {
		// Position 9 is the Import drawer entry. There is no details container and no Add target,
		// so Add falls back to the add chooser.
		super(R.layout.list_activity, 9, 0, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String[] kinds = getResources().getStringArray(R.array.import_kinds);
		ListView list = (ListView) findViewById(R.id.productList);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, kinds));
		// The position indexes both arrays, so R.array.import_kinds must keep the order and length
		// of IMPORT_FLAGS, or a tap throws or sends the wrong flag.
		list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ImportDetailsActivity.class)
				.putExtra("importFlag", IMPORT_FLAGS[position])
				.putExtra("title", kinds[position])));
	}
}
