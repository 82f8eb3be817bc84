/*
 * Represents one line of a sale: either a bill, whose amount is the fixed total of a single unit,
 * or a product with a signed count and a total price. The suggested price is price times count.
 * The calculation methods split the actual total into deposit, tax and net parts, and the gap to
 * the suggested values into discounts, each result rounded with Utils.roundToCurrency. The price
 * and count setters refuse bill items, and every calculation or repricing method throws
 * IllegalStateException for them. Equality and hash depend only on the product or bill.
 */
package com.lanrerel.cashregister;

import java.io.Serializable;

public class Item implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized items readable by this class as long as its
	 * serialized form stays compatible.
	 */
	static final long serialVersionUID = 8027783638710564655L;
	private Bill bill = null;
	private Product product = null;
	/**
	 * Signed: negative counts are allowed, and the sign rules in setTotalPrice and in the
	 * calculations depend on this sign.
	 */
	private int count;
	private double totalPrice;

	public Item(Bill bill) {
		if (bill == null) {
			throw new IllegalArgumentException("billNumber must not be null");
		}
		// A zero or negative bill amount is rejected; count is fixed at 1 and the rounded amount
		// becomes the total.
		if (bill.getAmount() <= 0.0) {
			throw new IllegalArgumentException(
					"money paid must be positive for bill numbers");
		}
		this.bill = bill;
		count = 1;
		totalPrice = Utils.roundToCurrency(bill.getAmount());
	}

	public Item(Product product) {
		this.product = product;
		// count must be set before setTotalPrice, whose sign check reads it; a null product fails
		// inside setTotalPrice when its price is read.
		count = 1;
		setTotalPrice(product.getPrice()); // may throw exception
	}

	public Item(Product product, int count, double totalPrice) {
		if (product == null) {
			throw new IllegalArgumentException("null parameter: product");
		}
		if (count == 0) {
			throw new IllegalArgumentException("count must not be 0 ("
					+ product + ")");
		}
		this.product = product;
		// Assigning count before setTotalPrice lets the sign check use the new count.
		this.count = count;
		setTotalPrice(totalPrice); // may throw exception
	}

	public void setTotalPrice(double totalPrice)
			throws IllegalArgumentException, IllegalStateException {
		if (bill != null) {
			throw new IllegalStateException("cannot change totalPrice on bill item");
		}
		// Sign checks apply only when the product's price is positive: the total must not have the
		// opposite sign to count, and zero always passes. Count 2 with total -1.00 is rejected,
		// count -2 with total -3.00 is accepted.
		if (product.getPrice() > 0) {
			if (count > 0 && totalPrice < 0) {
				throw new IllegalArgumentException(
						"total price cannot be negative if count is greater than 0");
			}
			if (count < 0 && totalPrice > 0) {
				throw new IllegalArgumentException(
						"total price cannot be positive if count is smaller than 0");
			}
		}
		this.totalPrice = Utils.roundToCurrency(totalPrice);
	}

	public double getTotalPrice() {
		return Utils.roundToCurrency(totalPrice);
	}

	public Product getProduct() {
		return product;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Sets the count for this item.
	 *
	 * @param count must not be 0, illegal arguments throw exception
	 * @throws IllegalArgumentException
	 */
	public void setCount(int count) throws IllegalArgumentException, IllegalStateException {
		if (bill != null) {
			throw new IllegalStateException("cannot change count on bill item");
		}
		if (count == 0) {
			throw new IllegalArgumentException(
					"count is illegally 0; delete item instead");
		}
		this.count = count;
		// Any total set by hand is dropped: price 1.50 with count 3 gives a total of 4.50.
		totalPrice = Utils.roundToCurrency(product.getPrice() * count);
	}

	public Bill getBill() {
		return bill;
	}

	public double calculateProfitMargin() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Net price minus the net buying cost of count units, then minus this item's tax plus that
		// cost times the category tax factor; unlike the other results, it is not rounded here.
		return (calculateNetPrice() - product.getNetBuyingPrice() * count) -
			calculateTax() + product.getNetBuyingPrice() * count *
			product.getCategory().getTaxFactor();
	}

	public double calculateTax() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		double d = calculateDeposit();
		// If the total does not exceed the deposit part in the direction of count's sign, nothing
		// is left to tax; otherwise the tax is taken from the total minus the deposit.
		if ((count > 0 && totalPrice <= d) || (count < 0 && totalPrice >= d)) {
			return 0.0;
		}
		return Utils.roundToCurrency(Utils.calculateTaxPortion(totalPrice - d,
				product.getCategory().getTaxFactor()));
	}

	public double calculateDeposit() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Suggested deposit minus the deposit discount, so the deposit shrinks only when the total
		// falls short of the suggested deposit.
		return Utils.roundToCurrency(
			product.getDepositPortion() * count - calculateDepositDiscount());
	}

	/**
	 * Returns the total amount of discount on this item, i.e. the suggested
	 * price minus the total price.
	 */
	public double calculateDiscount() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Price 2.00, count 3 and total 5.00 give 1.00.
		return Utils.roundToCurrency(calculateSuggestedPrice() - totalPrice);
	}

	/**
	 * Calculates the discount portion on the deposit.
	 * @return the discount on the deposit portion of the full product price.
	 */
	public double calculateDepositDiscount() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		double d = calculateSuggestedDeposit();
		// If the total covers the suggested deposit, the whole discount falls on the product part.
		// Otherwise the rest lands here: price 2.00, deposit portion 0.50, count 2 and total 0.60
		// give discount 3.40, product discount 3.00 and deposit discount 0.40, so calculateDeposit
		// returns 0.60.
		if ((count > 0 && totalPrice >= d) || (count < 0 && totalPrice <= d)) {
			return 0.0;
		}
		return Utils.roundToCurrency(calculateDiscount() - calculateProductDiscount());
	}

	/**
	 * If the total price paid is lower than the deposit price then the discount
	 * amount is assignable to the deposit portion, i.e. there is a deposit
	 * discount. The remaining total price is assignable to the product portion.
	 * This also works for multiple items and negative item counts.
	 *
	 * @return the whole discount if the total price covers the deposit;
	 * otherwise the suggested price minus the suggested deposit
	 */
	public double calculateProductDiscount() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		double d = calculateSuggestedDeposit();
		if ((count > 0 && totalPrice >= d) || (count < 0 && totalPrice <= d)) {
			return calculateDiscount();
		}
		// When the total is below the suggested deposit, the product part is discounted in full,
		// i.e. suggested price minus suggested deposit.
		return Utils.roundToCurrency(calculateSuggestedPrice() - calculateSuggestedDeposit());
	}

	public double calculateNetPrice() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		double productValue = getTotalPrice() - calculateDeposit();
		// A product value with the opposite sign to count gives a net price of zero; in the
		// deposit example, 0.60 - 0.60 is zero, so the net price is 0.00.
		if ((count > 0 && productValue < 0) || (count < 0 && productValue > 0)) {
			return 0.0;
		}
		return Utils.roundToCurrency(productValue - calculateTax());
	}

	public double calculateNetDiscount() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// The part of the discount that is not tax.
		return Utils.roundToCurrency(calculateDiscount() - calculateTaxDiscount());
	}

	public double calculateSuggestedNetPrice() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// The suggested counterpart of calculateNetPrice, without its clipping to zero.
		return Utils.roundToCurrency(
			calculateSuggestedPrice() - calculateSuggestedDeposit() - calculateSuggestedTax());
	}

	public double calculateSuggestedTax() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		return Utils.roundToCurrency(Utils.calculateTaxPortion(calculateSuggestedPrice() -
			calculateSuggestedDeposit(), product.getCategory().getTaxFactor()));
	}

	public double calculateTaxDiscount() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// How much less tax the actual total carries than the suggested price would.
		return Utils.roundToCurrency(calculateSuggestedTax() - calculateTax());
	}

	public double calculateSuggestedPrice() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		return Utils.roundToCurrency(product.getPrice() * count);
	}

	public double calculateSuggestedDeposit() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		return Utils.roundToCurrency(product.getDepositPortion() * count);
	}

	public void setPriceToSelfWithdrawl() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Puts the product part halfway between its suggested price and the gross buying cost and
		// keeps the full deposit: price 3.00, deposit portion 0.50, gross buying price 1.50 and
		// count 2 give (6.00 - 1.00 + 3.00) / 2 + 1.00 = 5.00.
		double deposit = count * product.getDepositPortion();
		setTotalPrice((calculateSuggestedPrice() - deposit +
			product.calculateGrossBuyingPrice() * count) / 2 + deposit);
	}

	public void setPriceToZeroProfit() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Deposit plus gross buying cost per unit, times count, so the total earns nothing above
		// cost.
		setTotalPrice(count * (product.getDepositPortion() +
			product.calculateGrossBuyingPrice()));
	}

	public void resetTotalPrice() {
		if (product == null) {
			throw new IllegalStateException("not applicable for a bill number item");
		}
		// Back to price times count, which clears any discount.
		setTotalPrice(calculateSuggestedPrice());
	}

	public boolean contains(Product p) {
		// A bill item never contains a product.
		if (product == null) {
			return false;
		}
		return p.equals(product);
	}

	public boolean contains(Bill bill) {
		// A null argument gives false; for a product item this.bill is null, so the result then
		// rests on Bill.equals(null).
		if (bill == null) {
			return false;
		}
		return bill.equals(this.bill);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Item)) {
			return false;
		}
		// Count and total price are ignored, so two lines of the same product with different
		// counts are equal; hashCode uses the same key, so the two stay consistent.
		return product != null ? product.equals(((Item) obj).product) :
				bill.equals(((Item) obj).bill);
	}

	public int hashCode() {
		return product != null ? product.hashCode() : bill.hashCode();
	}

	public String toString() {
		// Produces "count x price (product) = total" for product items and "count x bill = total"
		// for bill items.
		String s = count + " x ";
		if (product != null) {
			s += product.getPrice() + " (" + product + ") = ";
		} else {
			s += bill + " = ";
		}
		s += totalPrice;
		return s;
	}
}
