package in.dorberia.instantinventory;

/**
 * Element type ReportActivity gives the product lists it only counts (valuation, this month, today).
 */
public class InventoryInfo {
}
