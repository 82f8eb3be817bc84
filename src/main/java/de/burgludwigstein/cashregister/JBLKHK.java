package de.burgludwigstein.cashregister;

import com.lanrerel.cashregister.KHK;

import java.io.File;
import java.io.IOException;

/**
 * The KHK booking export with the accounts of the Burg Ludwigstein register (chart of accounts
 * SKR03). A customer name made of digits is taken as the customer's account, as the
 * self-withdrawal account replacement of the analyser leaves it; any other customer is booked as
 * a private withdrawal.
 */
public class JBLKHK extends KHK {
	/** cash (Kasse) */
	public static final String CASH_ACCOUNT = "1000";
	/** receivables (Forderungen aus Lieferungen und Leistungen) */
	public static final String BILL_ACCOUNT = "1400";
	/** transitory items (durchlaufende Posten) for the deposit */
	public static final String DEPOSIT_ACCOUNT = "1590";
	/** private withdrawals (Privatentnahmen) */
	public static final String WITHDRAWL_ACCOUNT = "1800";

	public JBLKHK(File baseDir) throws IOException {
		super(baseDir);
	}

	protected String getCashAccount() {
		return CASH_ACCOUNT;
	}

	protected String getDepositAccount() {
		return DEPOSIT_ACCOUNT;
	}

	protected String getBillAccount() {
		return BILL_ACCOUNT;
	}

	protected String getCustomerAccount(String customer) {
		return customer.matches("[0-9]+") ? customer : WITHDRAWL_ACCOUNT;
	}
}
