package com.lanrerel.cashregister;

import com.lanrerel.Licensed;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.Debug;
import com.lanrerel.util.Filter;
import com.lanrerel.util.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * A RegisterDB that uses an SQL database (accessed through a JDBC connection) for persistence.
 * The names of the necessary tables and fields are specified in the properties-parameter for the constructor.
 */

public class SQLRegisterDB implements RegisterDB, Licensed {
    /** the table where data for Bill objects is stored */
    protected String billTableName;
    /** the name of the 'number' field in the bill table */
    protected String billNumberField;
    /** the name of the 'date' field in the bill table */
    protected String billDateField;
    /** the name of the 'total' field in the bill table */
    protected String billTotalField;
    /** the name of the 'open' field in the bill table */
    protected String billOpenField;
    /** the name of the 'customer' field in the bill table */
    protected String billCustomerField;

    /** the table where data for Product objects is stored */
    protected String productTableName;
    /** the name of the 'number' field in the product table */
    protected String productIdField;
    /** the name of the 'price' field in the product table */
    protected String productPriceField;
    /** the name of the 'deposit' field in the product table */
    protected String productDepositField;
    /** the name of the 'buyingPrice' field in the product table */
    protected String productBuyingPriceField;
    /** the name of the 'category' field in the product table */
    protected String productCategoryField;
    /** the name of the 'description' field in the product table */
    protected String productDescriptionField;
    /** the name of the 'name' field in the product table */
    protected String productNameField;
    /** the name of the 'inStock' field in the product table */
    protected String productInStockField;

    /** the table where data for Category objects is stored */
    protected String categoryTableName;
    /** the name of the 'name' field in the category table */
    protected String categoryNameField;
    /** the name of the 'account' field in the category table */
    protected String categoryAccountField;
    /** the name of the 'tax code' field in the category table */
    protected String categoryTaxCodeField;
    /** the name of the 'tax factor' field in the category table */
    protected String categoryTaxFactorField;
    /** the name of the 'description' field in the category table */
    protected String categoryDescriptionField;

    /** the table where data for Transaction objects is stored */
    protected String transactionTableName;
    /** the name of the 'time' field in the transaction table */
    protected String transactionTimeField;
    /** the name of the 'location' field in the transaction table */
    protected String transactionLocationField;
    /** the name of the 'moneyPaid' field in the transaction table */
    protected String transactionMoneyPaidField;
    /** the name of the 'employee name' field in the transaction table */
    protected String transactionEmployeeField;
    /** the name of the 'customer name' field in the transaction table */
    protected String transactionCustomerField;
    /** the name of the 'comment' field in the transaction table */
    protected String transactionCommentField;

    /** the table where data for Item objects is stored */
    protected String itemTableName;
    /** the name of the 'time' field in the item table */
    protected String itemTimeField;
    /** the name of the 'location' field in the item table */
    protected String itemLocationField;
    /** the name of the 'product' field in the item table */
    protected String itemProductField;
    /** the name of the 'billNumber' field in the item table */
    protected String itemBillNumberField;
    /** the name of the 'count' field in the item table */
    protected String itemCountField;
    /** the name of the 'totalprice' field in the item table */
    protected String itemTotalPriceField;

    /** the table where data for self-withdrawl transactions is stored */
    protected String selfWithdrawlTransactionTable;
    /** the table where data for self-withdrawl items is stored */
    protected String selfWithdrawlItemTable;

    /** the database connection where the data is persisted on */
    Connection connection;

    //cached objects
    Hashtable<String,Product> products = null;
    Hashtable<String,Bill> bills = null;
    Hashtable<String,Category> categories = null;
    Transaction lastTransaction = null;

    String productQuery;
    String categoryQuery;

    /**
     * Creates a new SQLRegisterDB based on the given properties.
     * <br>The properties object provides the names of the tables and fields to use; each name is 
     * read from the key that is named like the corresponding field of this class 
     * (e.g. <code>billTableName</code>, <code>productIdField</code>, <code>categoryNameField</code>, 
     * <code>selfWithdrawlTransactionTable</code>). Missing keys leave the according name null.
     * 
     * @param connection the database connection to use for database requests
     * @param properties the properties describing the database structure to use
     * @throws SQLException if a database access error occurs 
     */
    public SQLRegisterDB(Connection connection, Properties properties) throws SQLException {
        Settings.checkLicense(this);
        this.connection = connection;
        // assign the table names
        billTableName = properties.getProperty("billTableName");
        billNumberField = properties.getProperty("billNumberField");
        billCustomerField = properties.getProperty("billCustomerField");
        billDateField = properties.getProperty("billDateField");
        billTotalField = properties.getProperty("billTotalField");
        billOpenField = properties.getProperty("billOpenField");
        productTableName = properties.getProperty("productTableName");
        productIdField = properties.getProperty("productIdField");
        productPriceField = properties.getProperty("productPriceField");
        productDepositField = properties.getProperty("productDepositField");
        productBuyingPriceField = properties.getProperty("productBuyingPriceField");
        productCategoryField = properties.getProperty("productCategoryField");
        productDescriptionField = properties.getProperty("productDescriptionField");
        productNameField = properties.getProperty("productNameField");
        productInStockField = properties.getProperty("productInStockField");
        categoryTableName = properties.getProperty("categoryTableName");
        categoryNameField = properties.getProperty("categoryNameField");
        categoryAccountField = properties.getProperty("categoryAccountField");
        categoryTaxCodeField = properties.getProperty("categoryTaxCodeField");
        categoryTaxFactorField = properties.getProperty("categoryTaxFactorField");
        categoryDescriptionField = properties.getProperty("categoryDescriptionField");
        transactionTableName = properties.getProperty("transactionTableName");
        transactionLocationField = properties.getProperty("transactionLocationField");
        transactionTimeField = properties.getProperty("transactionTimeField");
        transactionMoneyPaidField = properties.getProperty("transactionMoneyPaidField");
        transactionEmployeeField = properties.getProperty("transactionEmployeeField");
        transactionCustomerField = properties.getProperty("transactionCustomerField");
        transactionCommentField = properties.getProperty("transactionCommentField");
        itemTableName = properties.getProperty("itemTableName");
        itemTimeField = properties.getProperty("itemTimeField");
        itemLocationField = properties.getProperty("itemLocationField");
        itemProductField = properties.getProperty("itemProductField");
        itemBillNumberField = properties.getProperty("itemBillNumberField");
        itemCountField = properties.getProperty("itemCountField");
        itemTotalPriceField = properties.getProperty("itemTotalPriceField");

        selfWithdrawlTransactionTable = properties.getProperty("selfWithdrawlTransactionTable");
        selfWithdrawlItemTable = properties.getProperty("selfWithdrawlItemTable");

        productQuery = "select " + productTableName + "." + productIdField + ", " +
                productTableName + "." + productPriceField + ", " +
                productTableName + "." + productDepositField + ", " +
                productTableName + "." + productBuyingPriceField + ", " +
                productTableName + "." + productNameField + ", " +
                productTableName + "." + productDescriptionField + ", " +
                productTableName + "." + productCategoryField + ", " +
                productTableName + "." + productInStockField + " from " +
                productTableName;
        categoryQuery = "select " + categoryTableName + "." + categoryNameField + ", " +
                categoryTableName + "." + categoryAccountField + ", " +
                categoryTableName + "." + categoryTaxCodeField + ", " +
                categoryTableName + "." + categoryTaxFactorField + ", " +
                categoryTableName + "." + categoryDescriptionField + " from " +
                categoryTableName;
    }//end constructor


    /** 	
     * Resets (clears the cache) this RegisterDB. The cached data is reloaded on the next request.
     */
    public void reset() {
        products = null;
        bills = null;
        categories = null;
    }//end reset()

    /** 	
     * Refreshes the internal cache of this RegisterDB. The internal cache is reloaded from the database. 
     */
    public void refresh() throws DBException {
        initBills();
        initCategories();
        initProducts();
    }//end refresh()

    private void initBills() throws DBException {
        bills = new Hashtable<String, Bill>();
        ResultSet set;
        try {
            Statement st = connection.createStatement();
            set = st.executeQuery("select " + billNumberField + ", " + billDateField + ", " +
                    billCustomerField + ", " +
                    billTotalField + ", " + billOpenField + " from " + billTableName);
            String id = null;
            Date date = null;
            String customer = null;
            double total = 0, open = 0;
            while (set.next()) {
                id = set.getObject(billNumberField).toString();
                date = set.getDate(billDateField);
                total = set.getDouble(billTotalField);
                open = set.getDouble(billOpenField);
                customer = set.getObject(billCustomerField).toString();
                // only bills with an open amount are cached
                if(open > 0.0) {
                    bills.put(id, new Bill(id, date, customer, total, open));
                }//end if
            }//end while()
            st.close();
        } catch (SQLException e) {
            DBException ex = new DBException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }//end try ... catch
    }//end initBills()

    /**
     * Retrieves the numbers of all bills stored in the bill table that still have an open amount.
     * The bill numbers in the Set are Strings. If no such bills are found, an empty set is returned.
     * The set is not necessarily modifiable.
     * 
     * @return a Set of Strings. Each element in Set is a valid bill number.
     */

    public synchronized Set<String> getBillNumbers()
            throws DBException {
        if(bills == null) {
            initBills();
        }//end if
        return bills.keySet();
    }//end getBillNumbers()

    /** 
     * Retrieves a Bill instance from the registerDB based on the given parameters.<br>
     * Only bills that still have an open amount are found.
     * If multiple bills with the same bill number are found, the right Bill is undefined.
     * If no matching bill is found, null is returned.
     * 
     * @param billNumber the number of the bill to find - bill numbers must be unique
     * @return the Bill instance that matches the given bill number or null if none is found
     */
    public synchronized Bill getBillByNumber(String billNumber)
            throws DBException {
        if(bills == null) {
            initBills();
        }//end if
        return bills.get(billNumber);
    }//end getBillByNumber()

    private void initProducts() throws DBException {
        products = new Hashtable<String, Product>();
        ResultSet set;
        try {
            Statement st = connection.createStatement();
            set = st.executeQuery(productQuery);
            String id = null;
            String name = null;
            double price = 0;
            double deposit = 0;
            double buyingPrice = 0;
            boolean inStock = false;
            Category category = null;
            String description = null;
            while (set.next()) {
                id = set.getString(productIdField);
                name = set.getString(productNameField);
                price = set.getDouble(productPriceField);
                deposit = set.getDouble(productDepositField);
                buyingPrice = set.getDouble(productBuyingPriceField);
                inStock = set.getBoolean(productInStockField);
                String catName = set.getString(productCategoryField);
                category = (catName==null) ? null : getCategoryByName(catName);
                description = set.getString(productDescriptionField);
                products.put(id, new Product(id, price, deposit, buyingPrice, name, description, category, inStock));
            }//end while()
            st.close();
        } catch (SQLException e) {
            DBException ex = new DBException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }//end try ... catch
    }//end initProducts()

    /** 
     * Retrieves a Set of Strings from the registerDB.
     * Each element of the set is the product-id of a product stored.
     * If no products are found, an empty set is returned.
     * 
     * @return a Set over all product-id's known (all must be Strings)
     */
    public synchronized Set<String> getProductIDs()
            throws DBException {
        if(products == null) {
            initProducts();
        }//end if
        return products.keySet();
    }//end getProductIDs()

    /** 
     * Retrieves a Product instance from the registerDB based on the given parameters.<br>
     * If no matching product is found, null is returned.
     * 
     * @param productID	product-id
     * @return the Product instance that matches the given parameters or null if none is found
     */
    public synchronized Product getProductByID(String productID)
            throws DBException {
        if(products == null) {
            initProducts();
        }//end if
        return products.get(productID);
    }//end getProductByID()

    private void initCategories() throws DBException {
        categories = new Hashtable<String, Category>();
        ResultSet set;
        try {
            Statement st = connection.createStatement();
            set = st.executeQuery(categoryQuery);
            String name = null;
            String account = null;
            float taxFactor = 0f;
            int taxCode = 0;
            String description = null;
            while (set.next()) {
                name = set.getString(categoryNameField);
                account = set.getString(categoryAccountField);
                taxFactor = set.getFloat(categoryTaxFactorField);
                taxCode = set.getInt(categoryTaxCodeField);
                description = set.getString(categoryDescriptionField);
                categories.put(name, new Category(name, account, taxFactor, taxCode, description));
            }//end while()
            st.close();
        } catch (SQLException e) {
            DBException ex = new DBException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }//end try ... catch
    }//end initCategories()

    /**
     * Retrieves a list of all category names available in the category table.
     * All elements in the Set are Strings. If no categories are found, an empty set is returned.
     * The set is not necessarily modifiable.
     * 
     * @return a Set of Strings. Each element in Set is a valid category name.
     */
    public synchronized Set<String> getCategoryNames()
            throws DBException {
        if(categories == null) {
            initCategories();
        }//end if
        return categories.keySet();
    }//end getCategoryNames()

    /**
     * Retrieves a Category from the registerDB based on the given parameter.
     * If multiple categories with the same name are found, the right category returned is undefined.
     * If no matching Category is found, null is returned.
     * 
     * @param categoryName		the category to find (may not be null)
     * @return a Category that matches the given parameters or null if none is found
     */
    public synchronized Category getCategoryByName(String categoryName)
            throws DBException {
        if(categories == null) {
            initCategories();
        }//end if
        return categories.get(categoryName);
    }//end getCategoryByName()

    /**
     * @return the number of transactions stored in this registerDB, or -1 if the query fails
     */
    public int getNumberOfTransactions() {
        try {
            Statement stmt = connection.createStatement();
            String query = "SELECT Count(" + transactionTableName + "." + 
                    transactionTimeField + ") AS CountOftime FROM " + transactionTableName;
            ResultSet rs = stmt.executeQuery(query);
            rs.next();
            int count = rs.getInt(1);
            stmt.close();
            return count;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            return -1;
        }//end try ... catch
    }//end getNumberOfTransactions()

    /**
     * @return the number of self-withdrawls stored in this registerDB, or -1 if the query fails
     */
    public int getNumberOfSelfWithdrawl() {
        try {
            Statement stmt = connection.createStatement();
            String query = "SELECT Count(" + selfWithdrawlTransactionTable + "." + 
                    transactionTimeField + ") AS CountOftime FROM " + selfWithdrawlTransactionTable;
            ResultSet rs = stmt.executeQuery(query);
            rs.next();
            int count = rs.getInt(1);
            stmt.close();
            return count;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            return -1;
        }//end try ... catch
    }//end getNumberOfSelfWithdrawl()


    /**	
     * Persists all the Transactions in the given iterator in this registerDB. 
     * The iterator may be empty.
     * @param transactionIterator the iterator to persist in the registerDB (may not be null)
     * @return the number of Transactions that have been successfully stored
     * @throws DBException if any exception occurs (linked as cause), including 
     *  an element in the iterator that is not a Transaction
     */
    public synchronized int storeTransactions(Iterator transactionIterator)
            throws DBException,ClassCastException {
        //put the transactions to DB
        int count=0;
        try {
            Statement tStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            Statement iStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            String query = "select * from " + transactionTableName;
            ResultSet tSet = tStmt.executeQuery(query);
            query = "select * from " + itemTableName;
            ResultSet iSet = iStmt.executeQuery(query);
            while (transactionIterator.hasNext()) {
                putTransaction((Transaction) transactionIterator.next(),tSet,iSet);
                connection.commit();
                count++;
            }//end while ()
            tStmt.close();
            iStmt.close();
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            throw new DBException(ex);
        } catch (Throwable th) {
            Debug.printToTempFile(th);
            throw new DBException(th);
        }//end try ... catch

        return count;
    }//end storeTransactions()

    /**
     * Persists the given Transaction in the registerDB by inserting it 
     * into the transaction and item tables.
     * 
     * @param t the Transaction to persist in the registerDB (may not be null)
     * @throws DBException if an exception occurs during storing
     */
    public synchronized void storeTransaction(Transaction t)
            throws DBException {
        //put the transactions to DB
        try {
            Statement tStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            Statement iStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            String query = "select * from " + transactionTableName;
            ResultSet tSet = tStmt.executeQuery(query);
            query = "select * from " + itemTableName;
            ResultSet iSet = iStmt.executeQuery(query);
            putTransaction(t,tSet,iSet);
            connection.commit();
            tStmt.close();
            iStmt.close();
            lastTransaction = t;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            throw new DBException(ex);
        } catch (Throwable th) {
            Debug.printToTempFile(th);
            throw new DBException(th);
        }//end try ... catch
    }//end storeTransaction()


    /**
     * Persists the given Transaction as self-withdrawl in the registerDB by inserting it 
     * into the self-withdrawl transaction and item tables.<br>
     * If the transaction's customer is null, a DBException is thrown.
     * 
     * @param t the Transaction to persist in the registerDB as self-withdrawl (may not be null)
     * @throws DBException if an exception occurs during storing
     */
    public synchronized void storeSelfWithdrawl(Transaction t)
            throws DBException {
        // No customer equals no storage
        if(t.getCustomer()==null) {
            throw new DBException("for self-withdrawl, customer must not be null");
        }//end if

        //put the transactions to DB
        try {
            Statement tStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            Statement iStmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                    ResultSet.CONCUR_UPDATABLE);
            String query = "select * from " + selfWithdrawlTransactionTable;
            ResultSet tSet = tStmt.executeQuery(query);
            query = "select * from " + selfWithdrawlItemTable;
            ResultSet iSet = iStmt.executeQuery(query);
            putTransaction(t,tSet,iSet);
            connection.commit();
            tStmt.close();
            iStmt.close();
            lastTransaction = t;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            throw new DBException(ex);
        } catch (Throwable th) {
            Debug.printToTempFile(th);
            throw new DBException(th);
        }//end try ... catch
    }//end storeSelfWithdrawl()

    private void putTransaction(Transaction t, ResultSet transactionSet, ResultSet itemSet)
            throws SQLException {
        transactionSet.moveToInsertRow();
        transactionSet.updateTimestamp(transactionTimeField, new Timestamp(t.getTime().getTime()));
        transactionSet.updateDouble(transactionMoneyPaidField, t.getMoneyPaid());
        if(t.getLocation()!=null && t.getLocation().length()>0) {
            transactionSet.updateString(transactionLocationField, t.getLocation());
        }//end if
        if(t.getEmployee()!=null && t.getEmployee().length()>0) {
            transactionSet.updateString(transactionEmployeeField, t.getEmployee());
        }//end if
        if(t.getCustomer()!=null && t.getCustomer().length()>0) {
            transactionSet.updateString(transactionCustomerField, t.getCustomer());
        }//end if
        if(t.getComment()!=null && t.getComment().length()>0) {
            transactionSet.updateString(transactionCommentField, t.getComment());
        }//end if
        transactionSet.insertRow();
        Item[] items = t.getItems();
        for (int i=0 ; i<items.length; i++) {
            itemSet.moveToInsertRow();
            itemSet.updateTimestamp(itemTimeField, new Timestamp(t.getTime().getTime()));
            itemSet.updateString(itemLocationField, t.getLocation());
            if(items[i].getProduct()!=null) {
                itemSet.updateString(itemProductField, items[i].getProduct().getProductID());
            }//end if
            if(items[i].getBill()!=null) {
                itemSet.updateObject(itemBillNumberField, items[i].getBill().getBillNumber());
            }//end if
            itemSet.updateInt(itemCountField, items[i].getCount());
            itemSet.updateDouble(itemTotalPriceField, items[i].getTotalPrice());
            itemSet.insertRow();
        }//end for

        lastTransaction = t;
    }//end putTransaction()

    /**
     * Imports transactions into this registerDB.
     * The given file is read (using MyFile's object enumerator) for objects until the file ends.
     * If the object is not an instance of Transaction, it is ignored.
     * If the object is an instance of Transaction, the transaction is stored in this registerDB. 
     * @param binaryFile the binary file to read transactions from
     * @return the number of successfully retrieved and imported transactions
     * @throws DBException if an unexpected exception occurs while writing to the database
     * @throws FileNotFoundException if the specified binaryFile does not exist
     * @see com.lanrerel.io.MyFile#objectEnumerator(boolean)
     */
    public int importTransactionsFile(File binaryFile) throws DBException, FileNotFoundException {
        int count = 0;
        Enumeration e = new MyFile(binaryFile).objectEnumerator(true);
        while(e.hasMoreElements()) {
            Object obj = e.nextElement();
            if(obj instanceof Transaction) {
                storeTransaction((Transaction)obj);
                count++;
            }//end if
        }//end while
        return count;
    }//end importTransactionsFile()

    /**
     * Imports self-withdrawls into this registerDB.
     * The given file is read (using MyFile's object enumerator) for objects until the file ends.
     * If the object is not an instance of Transaction, it is ignored.
     * If the object is an instance of Transaction, the transaction is stored as self-withdrawl in this registerDB.
     * @param binaryFile the binary file to read transactions from
     * @return the number of successfully retrieved and imported transactions
     * @throws DBException if an unexpected exception occurs while writing to the database
     * @throws FileNotFoundException if the specified binaryFile does not exist
     * @see com.lanrerel.io.MyFile#objectEnumerator(boolean)
     */
    public int importSelfWithdrawlFile(File binaryFile) throws DBException, FileNotFoundException {
        int count = 0;
        Enumeration e = new MyFile(binaryFile).objectEnumerator(true);
        while(e.hasMoreElements()) {
            Object obj = e.nextElement();
            if(obj instanceof Transaction) {
                storeSelfWithdrawl((Transaction)obj);
                count++;
            }//end if
        }//end while
        return count;
    }//end importSelfWithdrawlFile()


    /**
     * Determines, if this transaction is already in the registerDB.
     * To do this, the time and location of the transaction is checked.
     * If a transaction with the same time and location is found in the registerDB, the two 
     * transactions are equal.
     * @param t the transaction to check for
     */
    public boolean contains(Transaction t) throws DBException {
        try {
            String query = "select " + transactionTableName + ".* from " +
                    transactionTableName + " where ((" +
                    transactionTableName + "." + transactionLocationField + " = ?) and (" +
                    transactionTableName + "." + transactionTimeField + " = ?))";
            PreparedStatement stmt = connection.prepareStatement(query);
            stmt.setString(1, t.getLocation());
            stmt.setTimestamp(2, new Timestamp(t.getTime().getTime()));
            ResultSet rs = stmt.executeQuery();
            boolean value = rs.next();
            stmt.close();
            return value;
        } catch (SQLException ex) {
            throw new DBException(ex);
        }//end try ... catch
    }//end contains(Transaction)

    /**
     * Checks, if a given self-withdrawl is already in this registerDB.
     * To do this, the time and location of the transaction is checked.
     * If a transaction with the same time and location is found in the registerDB, the two
     * transactions are equal.
     * @param t the transaction to check for
     */
    public boolean containsSelfWithdrawl(Transaction t) throws DBException {
        try {
            String query = "select " + selfWithdrawlTransactionTable + ".* from " +
                    selfWithdrawlTransactionTable + " where ((" +
                    selfWithdrawlTransactionTable + "." + transactionLocationField + " = ?) and (" +
                    selfWithdrawlTransactionTable + "." + transactionTimeField + " = ?))";
            PreparedStatement stmt = connection.prepareStatement(query);
            stmt.setString(1, t.getLocation());
            stmt.setTimestamp(2, new Timestamp(t.getTime().getTime()));
            ResultSet rs = stmt.executeQuery();
            boolean value = rs.next();
            stmt.close();
            return value;
        } catch (SQLException ex) {
            throw new DBException(ex);
        }//end try ... catch
    }//end containsSelfWithdrawl(Transaction)


    /**
     * @return the last Transaction stored in the registerDB 
     */
    public synchronized Transaction getLastTransaction()
            throws DBException {
        return lastTransaction;
    }//end getLastTransaction()
    /**
     * Collects all transactions that match the given parameters.
     * The returned Collection is a list of all stored transactions that match the given criteria.
     * @param employee the employee of the transactions (may be null to ignore)
     * @param location the location of the transactions (may be null to ignore)
     * @param after the date after which the transactions took place (may be null to ignore)
     * @param before the date before which the transactions took place (may be null to ignore)
     * @return a Collection over all Transactions matching the given criteria (always valid and not null but possibly empty)
     * @throws DBException if an exception occurs
     */
    public synchronized Collection getTransactions(String employee, String location, Date after, Date before)
            throws DBException {
        return getTransactions(new SimpleTransactionFilter(employee, location, after, before));
    }//end getTransactions(String,String,Date,Date)

    /**
     * Collects all transactions that match the given parameters. 
     * The returned Collection is a list of all stored transactions that are accepted by the given filter.
     * All transactions are read from the database and the filter is applied to them afterwards.
     * @param filter the filter all Transactions must match (may be null to ignore)
     * @return a Collection over all Transactions matching the given criteria (always valid and not null but possibly empty)
     * @throws DBException if an exception occurs
     */
    public synchronized Collection<Transaction> getTransactions(Filter<Transaction> filter)
            throws DBException {
        if(filter==null) {
            filter = new Filter<Transaction>() {
                @Override public boolean accept(Transaction t) {return true;}
            };
        }//end if
        try {
            Statement stmt = connection.createStatement();
            String query = "select " + itemTableName + ".*, " + 
                    transactionTableName + ".* from " +
                    transactionTableName +
                    " left join " + itemTableName +
                    " on (" + transactionTableName + "." + transactionLocationField + " = " +
                    itemTableName + "." + itemLocationField + ") and (" +
                    transactionTableName + "." + transactionTimeField + " = " +
                    itemTableName + "." + itemTimeField + ") order by " + transactionTableName + "." +
                    transactionLocationField + ", " + transactionTableName + "." + transactionTimeField;
            ResultSet rs = stmt.executeQuery(query);
            Collection<Transaction> col = extractTransactions(rs,filter);
            stmt.close();
            return col;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            throw new DBException(ex);
        } catch (Throwable th) {
            Debug.printToTempFile(th);
            throw new DBException(th);
        }//end try ... catch
    }//end getTransactions(Filter)


    /**
     * Collects all self-withdrawls that match the given parameters.
     * The returned Collection is a list of all stored self-withdrawl transactions that are accepted by the given filter.
     * All self-withdrawls are read from the database and the filter is applied to them afterwards.
     * @param filter the filter all Transactions must match (may be null to ignore)
     * @return a Collection over all Transactions matching the given criteria (always valid and not null but possibly empty)
     * @throws DBException if an exception occurs
     */
    public synchronized Collection<Transaction> getSelfWithdrawlTransactions(Filter<Transaction> filter)
            throws DBException {
        if(filter==null) {
            filter = new Filter<Transaction>() {
                @Override public boolean accept(Transaction t) {return true;}
            };
        }//end if
        try {
            Statement stmt = connection.createStatement();
            String query = "select " + selfWithdrawlItemTable + ".*, " +
                    selfWithdrawlTransactionTable + ".* from " +
                    selfWithdrawlTransactionTable +
                    " left join " + selfWithdrawlItemTable +
                    " on (" + selfWithdrawlTransactionTable + "." + transactionLocationField + " = " +
                    selfWithdrawlItemTable + "." + itemLocationField + ") and (" +
                    selfWithdrawlTransactionTable + "." + transactionTimeField + " = " +
                    selfWithdrawlItemTable + "." + itemTimeField + ") order by " + selfWithdrawlTransactionTable + "." +
                    transactionLocationField + ", " + selfWithdrawlTransactionTable + "." + transactionTimeField;
            ResultSet rs = stmt.executeQuery(query);
            Collection<Transaction> col = extractTransactions(rs,filter);
            stmt.close();
            return col;
        } catch (SQLException ex) {
            Debug.printToTempFile(ex);
            throw new DBException(ex);
        } catch (Throwable th) {
            Debug.printToTempFile(th);
            throw new DBException(th);
        }//end try ... catch
    }//end getSelfWithdrawlTransactions(Filter)

    private Collection<Transaction> extractTransactions(ResultSet rs, Filter<Transaction> filter)
            throws SQLException, DBException {
        if(!rs.next()) {
            return new Vector<Transaction>();
        }//end if, no items to read
        Vector<Transaction> list = new Vector<Transaction>();
        Vector<Item> items = new Vector<Item>();
        
        Date time = rs.getTimestamp(transactionTimeField);
        String location = rs.getString(transactionLocationField);
        double moneyPaid = rs.getDouble(transactionMoneyPaidField);
        String employee = rs.getString(transactionEmployeeField);
        String customer = rs.getString(transactionCustomerField);
        String comment = rs.getString(transactionCommentField);

        Item item = createItem(rs); 
        if(item!=null) {
            items.add(item);
        }//end if

        while(rs.next()) {
            Date nextTime = rs.getTimestamp(transactionTimeField);
            String nextLocation = rs.getString(transactionLocationField);
            // add transactions when different for location and time
            if(!nextTime.equals(time) || !nextLocation.equals(location)) {
                // add old transaction to list
                Transaction t = new Transaction(time, location,
                        items.toArray(new Item[items.size()]),
                        moneyPaid, employee, customer, comment);
                if(filter.accept(t)) {
                    list.add(t);
                }//end if
                items.clear();
            }//end if

            item = createItem(rs);
            if(item!=null) {
                items.add(item);
            }//end if

            time = nextTime;
            location = nextLocation;
            moneyPaid = rs.getDouble(transactionMoneyPaidField);
            employee = rs.getString(transactionEmployeeField);
            customer = rs.getString(transactionCustomerField);
            comment = rs.getString(transactionCommentField);
        }//end while

        // add last transaction
        Transaction t = new Transaction(time, location,
                items.toArray(new Item[items.size()]),
                moneyPaid, employee, customer, comment);
        if(filter.accept(t)) {
            list.add(t);
        }//end if
        return list;
    }//end extractTransactions(ResultSet, Filter)

    /**
     * @return the database connection used by this registerDB
     */
    public Connection getConnection() {
        return connection;
    }//end getConnection()

    /**
     * Writes all transactions accepted by the given filter to the specified binary file
     * as serialized objects, using an ObjectOutputStream.
     * @param binaryFile the file where the transactions shall be saved
     * @param filter the filter all Transactions must match (may be null to ignore)
     * @return the number of transactions written
     */
    public synchronized int writeTransactionsToFile(File binaryFile, Filter<Transaction> filter)
            throws IOException {
        int count=0;
        // get all transactions
        Collection transactions = getTransactions(filter);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(binaryFile));
        // get iterator to write objects to stream
        Iterator i = transactions.iterator();
        while(i.hasNext()) {
            // write the next element
            out.writeObject(i.next());
            count++;
        }//end while
        out.flush();
        out.close();
        return count;
    }//end writeTransactionsToFile(File, Filter)

    private Item createItem(ResultSet set) throws DBException, SQLException {
        String productNumber = set.getString(itemProductField);
        //check for product
        if(productNumber!=null) {
            return new Item(getProductByID(productNumber),
                    set.getInt(itemCountField),
                    set.getDouble(itemTotalPriceField));
        }//end if, this item is a product
        Object billNumber = set.getObject(itemBillNumberField);
        if(billNumber==null) {
            // skip empty items
            return null;
        }//end if
        // this item is a bill
        Bill b = getBillByNumber(billNumber.toString());
        if(b==null) {
            // skip items for unknown bills
            return null;
        }//end if
        return new Item(b);
    }//end createItem()

    /**
     * Closes this registerDB by closing its database connection and clearing the cache.
     * After calling this method, no further queries may be performed.
     * @throws DBException if for any reason the registerDB cannot be closed
     *  (e.g. because of a SQL-connection exception)
     */
    public void close() throws DBException {
        try {
            connection.close();
            reset();
        } catch (SQLException ex) {
            throw new DBException(ex);
        }//end try ... catch
    }//end close()

    /**
     * Automatically closes the SQLRegisterDB when this object is garbage collected.
     * @see #close()
     */
    @Override
    protected void finalize() throws Exception {
        close();
    }//end finalize() 

}//end class SQLRegisterDB
