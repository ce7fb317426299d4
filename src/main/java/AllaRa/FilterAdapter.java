/*
 * Empty concrete subclass that inherits all its behaviour from AbstractFilter.
 */
package AllaRa;

class FilterAdapter extends AbstractFilter {

}
