/*
 * Implements Taxonomy without any stored data: importing does nothing, and both lookup methods
 * return null.
 */
package lanvenia.classifier;

import java.util.List;

public class DiskTaxonomy implements Taxonomy {

public void importFromBinaryFile() {
	
}

public List getMSSAlreadyClassified(Object o, int max) {
	return null;
}

public List getMGSAlreadyClassified(Object o, int max) {
	return null;
}

}
