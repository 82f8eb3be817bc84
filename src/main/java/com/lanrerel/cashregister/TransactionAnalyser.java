/*
 * Collects transactions in an insertion-ordered set and keeps running totals up to date as each
 * new transaction arrives: sum, tax, deposit, discount, profit margin, bill items and change
 * pieces. Every loader funnels into addTransaction, and filter and clear rebuild or reset that
 * state. Per-user queries rescan the set, while a null user returns the cached totals. Exports go
 * to text, binary files, a database or a Booking. The grouping methods split the set by a key,
 * collapse each group with asOneTransaction and return a new analyser.
 */
package com.lanrerel.cashregister;

import com.lanrerel.Licensed;
import com.lanrerel.io.Data;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.Filter;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.PatternExtractor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A TransactionAnalyser caches data from Transactions.
 *
 * Summary data such as the total sum, total tax or a listing
 * of all bills is calculated.
 */
public class TransactionAnalyser implements Serializable,Licensed {

    /**
     * Fixed identifier for the serialized form, so the Serializable contract holds only while the
     * field layout stays compatible with it.
     */
    static final long serialVersionUID = 3225049303566952413L;

    /**
     * Rejects duplicates through Transaction equality and keeps insertion order. That order is
     * used by textVersion, the writers and booking until sort() rewrites it.
     */
    private LinkedHashSet<Transaction> transactions =
            new LinkedHashSet<Transaction>();

    /**
     * Earliest and latest transaction times; both stay null while no transaction has been added.
     */
    private Date firstDate=null;
    private Date lastDate=null;

    /**
     * Unrounded running totals, added to in addTransaction; the public getters round them to
     * currency on the way out.
     */
    private double totalSum=0.0;
    private double totalTax=0.0;
    private double totalDeposit=0.0;
    private double totalDiscount=0.0;

    /**
     * Every item that carries a bill, across all added transactions, with the total price of those
     * items kept beside it.
     */
    private Vector<Item> billItems=new Vector<Item>();
    private double totalBillSum=0.0;

    /**
     * Running sum of each transaction's calculateProfitMargin result.
     */
    private double profitMargin=0.0;
    /**
     * One change-piece counter per entry of CashData.moneySizes, increased by each added
     * transaction.
     */
    private int[] pieceCount=new int[CashData.moneySizes.length];

    /**
     * Builds an empty analyser without calling Settings.checkLicense; groupBy,
     * replaceCustomerSelfWithdrawl and patch build their results with it.
     */
    public TransactionAnalyser() {}

    /**
     * Re-adds every transaction of the other analyser so all totals are recomputed here, then
     * narrows the set with filter(), which rebuilds the totals once more; a null filter keeps
     * everything.
     */
    public TransactionAnalyser(TransactionAnalyser analyser,Filter<Transaction> filter) {
        Settings.checkLicense(this);
        
        addTransactions(analyser.transactions);

        if(filter != null) filter(filter);
    }
    
    /**
     * If the file does not exist, loading stops quietly and the analyser stays empty.
     */
    public TransactionAnalyser(File binaryTransactionFile,Filter<Transaction> filter) {
        Settings.checkLicense(this);
        
        addTransactionsFromBinaryFile(binaryTransactionFile,filter);
    }
    
    /**
     * The filter is handed to the database query rather than applied here.
     */
    public TransactionAnalyser(RegisterDB db,Filter<Transaction> filter) throws DBException {
        this(db.getTransactions(filter));
    }
    
    public TransactionAnalyser(Collection<Transaction> transactionCollection) {
        Settings.checkLicense(this);

        addTransactions(transactionCollection);
    }
    
    /**
     * Adds in array order, so on equal transactions the first one wins and the later ones are
     * dropped.
     */
    public TransactionAnalyser(Transaction[] t) {
        Settings.checkLicense(this);
        
        for(int i=0;i<t.length;i++) {
            addTransaction(t[i]);
        }
    }
    
    /**
     * Returns only the number of transactions that were new to this analyser, not how many the
     * database returned.
     */
    public synchronized int addSelfWithdrawl(RegisterDB db,Filter<Transaction> filter) throws DBException {
        return addTransactions(db.getSelfWithdrawlTransactions(filter));
    }

    /**
     * Walks the objects in the file, skips anything that is not a Transaction or that the filter
     * rejects, and counts only transactions the set did not already hold.
     */
    public synchronized int addTransactionsFromBinaryFile(File binaryTransactionFile,Filter<Transaction> filter) {
        MyFile file=new MyFile(binaryTransactionFile);

        int count=0;
        
        try {
            Enumeration e=file.objectEnumerator(true,
                    new Logger(new ConsoleLog()));
            while(e.hasMoreElements()) {
                Object obj=e.nextElement();
                if(obj instanceof Transaction) {
                    if(filter == null || filter.accept((Transaction) obj)) {
                        if(addTransaction((Transaction)obj)) count++;
                    }
                }
            }
        }
        catch(FileNotFoundException ignore) {}        
        // totalSum is rounded after the load, so later additions carry on from the rounded value.
        totalSum = Utils.roundToCurrency(totalSum);
        
        return count;
    }
    
    /**
     * Reads until a null object or the end of the stream. Each entry may be a Transaction or a
     * byte array. For example, a file holding three transactions from writeToBinaryFile gives
     * three byte arrays, then the EOFException ends the loop.
     */
    public synchronized int addTransactionsFromStream(InputStream transactionStream,Filter<Transaction> filter) throws IOException, ClassNotFoundException {
        int count=0;
        ObjectInputStream in=new ObjectInputStream(transactionStream);

        try {
            Object obj=in.readObject();
            while(obj != null) {
                // Byte arrays are unpacked first so the instanceof check below sees the
                // Transaction inside.
                if(obj instanceof byte[]) obj=Data.deserialize((byte[])obj); // transaction stored as serialized bytes

                if(obj instanceof Transaction) {
                    if(filter == null || filter.accept((Transaction) obj)) {
                        if(addTransaction((Transaction)obj)) count++;
                    }
                }
                obj=in.readObject();
            }
        }
        catch(EOFException end) {} // writeToBinaryFile ends the stream without a null
        totalSum = Utils.roundToCurrency(totalSum);
        return count;
    }
    
    /**
     * Non-Transaction elements in a raw collection fail the implicit cast when passed to
     * addTransaction and are skipped; the count covers only newly added transactions.
     */
    public synchronized int addTransactions(Collection<Transaction> transactionCollection) {
        Iterator<Transaction> i=transactionCollection.iterator();
        int count=0;

        while(i.hasNext()) {
            try {
                if(addTransaction(i.next())) count++;
            }
            catch(ClassCastException ignore) {}
        }
        
        return count;
    }
    
    /**
     * Swaps in an empty set and resets the totals, then re-adds the accepted transactions. It
     * returns the rejected ones in their original order.
     */
    public synchronized Collection<Transaction> filter(Filter<Transaction> filter) {
        LinkedHashSet<Transaction> old=transactions;
        transactions=new LinkedHashSet<Transaction>();
        // clear() has to run after the swap. Running it first would empty the old set that the
        // loop below iterates.
        clear();
        
        Collection<Transaction> fallout=new LinkedHashSet<Transaction>();
        
        for(Transaction t:old) {
            if(filter.accept(t)) addTransaction(t);
            else fallout.add(t);
        }
        
        return fallout;
    }
    
    /**
     * Replaces pieceCount with a new array, so an array obtained earlier from
     * getNeededReturnMoneyCount keeps its old counts.
     */
    public void clear() {
        billItems.clear();
        transactions.clear();
        firstDate=null;
        lastDate=null;
        totalSum=0.0;
        totalTax=0.0;
        totalDeposit=0.0;
        totalDiscount=0.0;
        totalBillSum=0.0;
        profitMargin=0.0;
        pieceCount=new int[CashData.moneySizes.length];
    }
    
    public int size() {
        return transactions.size();
    }

    
    /**
     * Rounds on every call because totalSum may hold a fractional remainder from repeated
     * additions.
     */
    public double getTotalSum() { return Utils.roundToCurrency(totalSum); }
    
    public Date getFirstDate() { return firstDate; }
    public Date getLastDate() { return lastDate; }
    
    /**
     * Updates the totals only when the set accepts the transaction. A duplicate returns false and
     * changes nothing, which keeps the totals from counting a transaction twice.
     */
    public synchronized boolean addTransaction(Transaction t) {
        if(transactions.add(t)) {
            if(firstDate == null || firstDate.after(t.getTime()))
                firstDate=t.getTime();
            
            if(lastDate == null || lastDate.before(t.getTime()))
                lastDate=t.getTime();
            
            totalSum+=t.calculateSum();
            totalTax+=t.calculateTax();
            totalDeposit+=t.calculateDeposit();
            totalDiscount+=t.calculateDiscount();

            profitMargin+=t.calculateProfitMargin();

            // Only items that carry a bill go into billItems and totalBillSum.
            for(int i=0;i<t.getItems().length;i++) {
                if(t.getItems()[i].getBill() != null) {
                    billItems.add(t.getItems()[i]);
                    totalBillSum+=t.getItems()[i].getTotalPrice();
                }
            }
            
            // The change is money paid minus the sum. For example, paying 20.00 on a sum of 12.50
            // passes 7.50, and the piece counts returned are added position by position to
            // pieceCount.
            int[] count=CashData.calculateNeededPieces(t.getMoneyPaid()-t.calculateSum());
            for(int i=0;i<count.length;i++) {
                pieceCount[i]+=count[i];
            }

            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the internal array itself, so a caller that changes an entry changes the analyser's
     * counts.
     */
    public int[] getNeededReturnMoneyCount() {
        return pieceCount;
    }
    
    /**
     * A read-only view backed by the set, so later additions or a filter call still show through
     * it.
     */
    public Set<Transaction> getTransactions() {
        return Collections.unmodifiableSet(transactions);
    }

    public String textVersion() { return textVersion(null); }
    /**
     * Pre-sizes the buffer at about 300 characters per transaction. If the monitor becomes
     * disabled, the text built so far is returned with a termination note appended.
     */
    public String textVersion(Monitor monitor) {
        StringBuilder sb=new StringBuilder(transactions.size()*300);
        
        if(monitor != null) {
            monitor.setMessage("creating text version");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }
        
        for(Transaction t:transactions) {
            sb.append(t.textVersion());
            
            if(monitor == null) continue;
            
            monitor.increment();
            monitor.runTask();
            if(monitor.disabled()) {
                sb.append(Utils.linebreak
                        +"output terminated by monitor"
                        +Utils.linebreak);
                break;
            }
        }
        
        return sb.toString();
    }
    
    public void writeToTextFile(File textFile,boolean append) throws IOException {
        writeToTextFile(textFile,append,null);
    }
    
    /**
     * Opens the writer in append or overwrite mode. If the monitor aborts, the writer is closed
     * and an IOException is thrown; transactions already written stay in the file.
     */
    public void writeToTextFile(File textFile,boolean append,Monitor monitor) throws IOException {
        Iterator<Transaction> i=transactions.iterator();
        
        if(monitor != null) {
            monitor.setMessage("writing text file");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }
        
        FileWriter writer=new FileWriter(textFile,append);
        
        while(i.hasNext()) {
           writer.write(i.next().textVersion());
           
           if(monitor != null) {
               monitor.increment();
               monitor.runTask();
               if(monitor.disabled()) {
                   writer.close();
                   throw new IOException("aborted by monitor");
               }
           }
        }
        
        writer.flush();
        writer.close();
    }

    public void writeToBinaryFile(File binaryFile,boolean append) throws IOException {
        writeToBinaryFile(binaryFile,append,null);
    }
    
    /**
     * Writes each transaction as a Data.serialize byte array, the form that
     * addTransactionsFromStream unpacks. An abort closes the stream and throws, leaving the
     * earlier entries in place.
     */
    public void writeToBinaryFile(File binaryFile,boolean append,Monitor monitor) throws IOException {
        Iterator<Transaction> i=transactions.iterator();
        
        if(monitor != null) {
            monitor.setMessage("writing binary file");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }
        
        ObjectOutputStream out=new ObjectOutputStream(
                new FileOutputStream(binaryFile,append));

        while(i.hasNext()) {
           out.writeObject(Data.serialize(i.next()));
           
           if(monitor != null) {
               monitor.increment();
               monitor.runTask();
               if(monitor.disabled()) {
                   out.close();
                   throw new IOException("aborted by monitor");
               }
           }
        }
        
        out.flush();
        out.close();
    }
    
    public void writeToDatabase(RegisterDB database) throws DBException {
        writeToDatabase(database,null);
    }
    
    /**
     * Hands the database a lazy iterator rather than a loop. Once the monitor is disabled, hasNext
     * reports false, so storeTransactions simply sees a shorter sequence and no exception is
     * raised.
     */
    public void writeToDatabase(RegisterDB database,final Monitor monitor) throws DBException {
        if(monitor != null) {
            monitor.setMessage("writing to database");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }
        
        final Iterator<Transaction> i=transactions.iterator();
        Iterator<Transaction> iterator=new Iterator<Transaction>() {
            public void remove() { i.remove(); }

            public boolean hasNext() { return (monitor != null && monitor.disabled()) ? false : i.hasNext(); }

            public Transaction next() {
                if(monitor != null) {
                    monitor.increment();
                    monitor.runTask();
                }
                
                return i.next();
            }
        };
        
        database.storeTransactions(iterator);
    }
    
    public void writeAsSelfWithdrawl(RegisterDB database) throws DBException {
        writeAsSelfWithdrawl(database,null);
    }
    
    /**
     * Each transaction is stored before the monitor is checked. On abort, the current and earlier
     * ones stay stored and a DBException is thrown.
     */
    public void writeAsSelfWithdrawl(RegisterDB database,Monitor monitor) throws DBException {
        final Iterator<Transaction> i=transactions.iterator();
        if(monitor != null) {
            monitor.setMessage("writing self-withdrawl to database");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }
        
        while(i.hasNext()) {
            database.storeSelfWithdrawl(i.next());
            
            if(monitor != null) {
                monitor.increment();
                monitor.runTask();
                if(monitor.disabled()) throw new DBException("aborted by monitor");
            }
        }
    }
    
    /**
     * Collects each distinct employee name once through a HashSet, then sorts the names
     * alphabetically.
     */
    public String[] getUserNames() {
        HashSet<String> set=new HashSet<String>();

        for(Transaction t:transactions) {
            set.add(t.getEmployee());
        }
        
        String[] list=set.toArray(new String[set.size()]);
        Arrays.sort(list);
        
        return list;
    }
    
    /**
     * Leaves out transactions with no customer and those where the customer equals the employee,
     * so purchases made by the employee for themselves are not listed.
     */
    public String[] getCustomerNames() {
        HashSet<String> set=new HashSet<String>();

        for(Transaction t:transactions) {
            if(t.getCustomer() != null && !t.getEmployee().equals(t.getCustomer()))
                set.add(t.getCustomer());
        }
        
        String[] list=set.toArray(new String[set.size()]);
        Arrays.sort(list);
        
        return list;
    }
    
    public String[] getLocations() {
        HashSet<String> set=new HashSet<String>();

        for(Transaction t:transactions) {
            set.add(t.getLocation());
        }
        String[] list=set.toArray(new String[set.size()]);
        Arrays.sort(list);
        
        return list;
    }
    
    /**
     * A null user returns the cached billItems of all transactions. Otherwise it rescans the
     * transactions of that employee.
     */
    public Item[] getBillItems(String user) {
        if(user == null)
            return billItems.toArray(new Item[billItems.size()]);
        
        Vector<Item> v=new Vector<Item>();
        
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee())) {
                for(int i=0;i<t.getItems().length;i++) {
                    if(t.getItems()[i].getBill() != null) v.add(t.getItems()[i]);
                }
            }
        }
        
        return v.toArray(new Item[v.size()]);
    }

    public int bookAll(Booking accountant) throws DBException {
        return bookAll(accountant,null);
    }
    
    /**
     * Books every transaction, because a null filter accepts all.
     */
    public int bookAll(Booking accountant,Monitor monitor) throws DBException {
        return book(accountant,null,monitor);
    }

    public int book(Booking accountant,Filter<Transaction> filter) throws DBException {
        return book(accountant,filter,null);
    }
    
    public int book(Booking accountant,Filter<Transaction> filter,Monitor monitor) throws DBException {
        return book(accountant, filter,monitor,false);
    }
    
    /**
     * Passes each accepted transaction to book or bookReverse and counts them. commitBooking runs
     * only after the whole loop; an abort throws before the commit. The monitor moves only for
     * accepted transactions, while its maximum is the full size.
     */
    public int book(Booking accountant,Filter<Transaction> filter,Monitor monitor,boolean reverse) throws DBException {
        int count=0;

        if(monitor != null) {
            monitor.setMessage("booking transactions");
            monitor.setNumber(0);
            monitor.setMin(0);
            monitor.setMax(transactions.size());
        }

        for(Transaction t:transactions) {
            if(filter == null || filter.accept(t)) {
                if(reverse)
                    accountant.bookReverse(t);
                else 
                    accountant.book(t);
                
                count++;
                
                if(monitor != null) {
                    monitor.increment();
                    monitor.runTask();
                    if(monitor.disabled()) {
                        throw new DBException("aborted by monitor");
                    }
                }
            }
        }
        
        accountant.commitBooking();
        return count;
    }
    
    /**
     * Adds up the total prices of the same bill items that getBillItems returns, then rounds the
     * result to currency.
     */
    public double getBillSum(String user) {
        double sum=0.0;
        
        Item[] items=getBillItems(user);
        for(int i=0;i<items.length;i++) {
            sum+=items[i].getTotalPrice();
        }
        
        return Utils.roundToCurrency(sum);
    }

    public String getSummary() {
        return getSummary(null);
    }

    /**
     * Builds a text report from the per-user methods; a null user uses the cached totals. The date
     * range always comes from firstDate and lastDate of all transactions, even when a user is
     * given.
     */
    public synchronized String getSummary(String user) {
        String s=Utils.lang.getString("summary")+Utils.linebreak;

        // Returning here keeps the null firstDate and lastDate away from the date formatter.
        if(transactions.isEmpty()) {
            s=s+"no transactions available"+Utils.linebreak;
            return s;
        }
        
        s=s+Utils.linebreak;

        s=s+Utils.lang.getString("date range from")+" ";
        s=s+Utils.dateFormatter.format(firstDate)+" ";
        s=s+Utils.lang.getString("until")+" ";
        s=s+Utils.dateFormatter.format(lastDate)+Utils.linebreak;

        s=s+Utils.lang.getString("transaction count")
                +": "+getTransactionCount(user)+Utils.linebreak;

        s=s+Utils.lang.getString("number of bills")
                +": "+getBillItems(user).length+Utils.linebreak;

        s=s+Utils.lang.getString("sum of bills")
                +": "+Utils.currencyFormatter.format(getBillSum(user))
                +Utils.linebreak;
        s=s+Utils.linebreak;

        s=s+Utils.propertiesAsString(categoriesSummary(user))+Utils.linebreak;

        s=s+Utils.lang.getString("tax")+": \t"
                +Utils.currencyFormatter.format(calculateTax(user))
                +Utils.linebreak;

        s=s+Utils.lang.getString("deposit")+": \t"
                +Utils.currencyFormatter.format(calculateDeposit(user))
                +Utils.linebreak;

        s=s+Utils.lang.getString("discount")+": \t"
                +Utils.currencyFormatter.format(calculateDiscount(user))
                +Utils.linebreak;

        s=s+Utils.linebreak
                +Utils.lang.getString("total")
                +": \t"+Utils.currencyFormatter.format(calculateSum(user))
                +Utils.linebreak;
        s=s+"==============================";
        s=s+Utils.linebreak;
        
        return s;
    }
    
    /**
     * Merges all transactions into one. Product items are combined per product by adding counts
     * and prices. Each bill is added once, and a bill met twice throws. Location, employee,
     * customer and time come from the last transaction in iteration order.
     */
    public Transaction asOneTransaction() throws IllegalArgumentException {
        if(size() < 1) throw new IllegalArgumentException("no transactions available");
        
        String location=null;
        String employee=null;
        String customer=null;
        Date time=null;
        double negativeReturnMoney=0;
        
        // Working record per map key; either product with count and price, or bill with its
        // amount.
        class Wrapper {
            Bill bill;
            Product product;
            int count;
            double price;
        }
        
        HashMap<Object,Wrapper> map=new HashMap<Object,Wrapper>();
        
        for(Transaction t:transactions) {
            double returnMoney=t.getReturnMoney();
            // Only negative return money is collected; it later lowers the money-paid total.
            if(returnMoney < 0) negativeReturnMoney+=returnMoney;

            location=t.getLocation();
            employee=t.getEmployee();
            customer=t.getCustomer();
            
            time=t.getTime();
            
            Item[] items=t.getItems();
            for(int i=0;i<items.length;i++) {
               if(items[i].getProduct() != null) {
                   // For example, product A sold 2 for 3.00 in one transaction and 1 for 1.50 in
                   // another ends as one item of A with count 3 and price 4.50.
                   if(map.containsKey(items[i].getProduct())) {
                       Wrapper w=map.get(items[i].getProduct());
                       w.count+=items[i].getCount();
                       w.price+=items[i].getTotalPrice();
                   }
                   else {
                       Wrapper w=new Wrapper();
                       w.product=items[i].getProduct();
                       w.count=items[i].getCount();
                       w.price=items[i].getTotalPrice();
                       
                       map.put(items[i].getProduct(),w);
                   }
               }
               else {
                   // An item without a product is treated as a bill item, so its getBill() is
                   // expected to be set.
                   if(map.containsKey(items[i].getBill()))
                       throw new IllegalArgumentException(
                               "a bill was double-paid: "+items[i].getBill());
                   
                   Wrapper w=new Wrapper();
                   w.bill=items[i].getBill();
                   w.price=Utils.roundToCurrency(items[i].getBill().getAmount());
                   
                   map.put(items[i].getBill(),w);
               }
            }
        }
        
        ArrayList<Item> list=new ArrayList<Item>();
        Iterator<Map.Entry<Object, Wrapper>> it=map.entrySet().iterator();
        double total=0;
        while(it.hasNext()) {
            Wrapper w=it.next().getValue();
            // Prices are rounded before the zero test, so returns and sales that cancel each other
            // drop the product entirely.
            w.price=Utils.roundToCurrency(w.price);
            if(w.count == 0 && w.price == 0) continue;
            
            // Items come out in HashMap iteration order, not in the order they were first seen.
            if(w.product != null) list.add(new Item(w.product,w.count,w.price));
            else            list.add(new Item(w.bill));
            
            total+=w.price;
        }
        
        // For example, item prices totalling 10.00 and return money of -2.00 give 8.00 as the
        // money paid of the merged transaction.
        total+=negativeReturnMoney;
        
        String comment=Utils.lang.getString("summary");
        return new Transaction(time,location,
                list.toArray(new Item[list.size()]),total,
                employee,customer,comment);
    }
    
    /**
     * A null user counts all transactions; otherwise only those whose employee equals the given
     * name.
     */
    public int getTransactionCount(String user) {
        if(user == null) return transactions.size();
        
        int count=0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee())) count++;
        }
        
        return count;
    }
    
    /**
     * A null user returns the cached totalSum unrounded; a named user gets a fresh rounded sum
     * over that employee's transactions.
     */
    public double calculateSum(String user) {
        if(user == null) return totalSum;
        
        double sum=0.0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee()))
                sum+=t.calculateSum();
        }
        
        return Utils.roundToCurrency(sum);
    }
    
    /**
     * Rounded form of the cached margin, while calculateProfitMargin() below returns it raw.
     */
    public double getProfitMargin() {
        return Utils.roundToCurrency(profitMargin);
    }

    public double calculateProfitMargin() { return profitMargin;}
    
    public double calculateProfitMargin(String user) {
        if(user == null) return profitMargin;
        
        double sum=0.0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee()))
                sum+=t.calculateProfitMargin();
        }
        
        return Utils.roundToCurrency(sum);
    }
    
    public double getTax() { return Utils.roundToCurrency(totalTax); }
    public double calculateTax(String user) {
        if(user == null) return totalTax;
        
        double sum=0.0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee()))
                sum+=t.calculateTax();
        }
        
        return Utils.roundToCurrency(sum);
    }
    
    public double getDeposit() { return Utils.roundToCurrency(totalDeposit); }
    public double calculateDeposit(String user) {
        if(user == null) return totalDeposit;
        
        double sum=0.0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee()))
                sum+=t.calculateDeposit();
        }
        
        return Utils.roundToCurrency(sum);
    }
    
    public double getDiscount() { return Utils.roundToCurrency(totalDiscount); }
    public double calculateDiscount(String user) {
        if(user == null) return totalDiscount;
        
        double sum=0.0;
        for(Transaction t:transactions) {
            if(user.equals(t.getEmployee()))
                sum+=t.calculateDiscount();
        }
        
        return Utils.roundToCurrency(sum);
    }
    
    /**
     * Sums the net price of product items per category, rounding after each addition; items
     * without a product are ignored. A null user includes every transaction.
     */
    public Map<Category,Double> getCategorySums(String user) {
        Hashtable<Category, Double> map=new Hashtable<Category, Double>();
        
        for(Transaction t:transactions) {
            if(user != null && !user.equals(t.getEmployee())) continue;
            
            for(int i=0;i<t.getItems().length;i++) {
                if(t.getItems()[i].getProduct() != null) {
                    Category c=t.getItems()[i].getProduct().getCategory();
                    
                    double f=t.getItems()[i].calculateNetPrice();

                    if(map.containsKey(c)) f+=map.get(c).doubleValue();
                        
                    map.put(c,new Double(Utils.roundToCurrency(f)));
                }
            }
        }
        
        return map;
    }
    
    /**
     * Keys are the category name followed by its account in parentheses; values are
     * currency-formatted sums. getSummary prints these as text.
     */
    public Properties categoriesSummary(String user) {
        Properties p=new Properties();
        Map<Category,Double> map=getCategorySums(user);

        for(Category c:map.keySet()) {
            p.put(c.getName()+" ("+c.getAccount()+")",
                    Utils.currencyFormatter.format(map.get(c).doubleValue()));
        }
        
        return p;
    }
    
    /* find all products */
    public Set<Product> extractProducts() {
        // Duplicates collapse according to Product equality.
        HashSet<Product> products=new HashSet<Product>();

        for(Transaction t:transactions) {
            Item[] items=t.getItems();
            for(int n=0;n<items.length;n++) {
                Product p = items[n].getProduct();
                                
                if(p != null) products.add(p);
            }
        }
                        
        return products;
    }
    
    /**
     * Orders by the natural ordering of Transaction, then refills the set in that order; the
     * totals are unaffected because the membership does not change.
     */
    public void sort() {
        Transaction[] array=transactions.toArray(
                new Transaction[transactions.size()]);
        
        Arrays.sort(array);

        transactions.clear();
        transactions.addAll(Arrays.asList(array));
    }
    
    /**
     * Truncates each transaction time to midnight in the default calendar, then steps one day at a
     * time from the first day to the last. It returns the days that had no transaction. For
     * example, transactions on the 1st and 4th give the 2nd and 3rd.
     */
    public Date[] getMissingDates() {
        if(size() < 1) return new Date[0];
        
        TreeSet<Date> set=new TreeSet<Date>();
        
        Calendar cal=new GregorianCalendar();
        for(Transaction t:transactions) {
            Date d=t.getTime();
            
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND,0);
            
            set.add(cal.getTime());
        }
        
        ArrayList<Date> dates=new ArrayList<Date>();
        
        Date first = set.first();
        Date last = set.last();
        
        cal.setTime(first);
        
        // The last day is never checked, but it is always in the set, so stopping before it loses
        // nothing.
        while(cal.getTime().before(last)) {
            Date d=cal.getTime();
            if(!set.contains(d)) dates.add(d);
            
            cal.add(Calendar.DAY_OF_MONTH,1);
        }
        
        return dates.toArray(new Date[dates.size()]);
    }

    /**
     * One merged transaction per customer, built through groupBy.
     */
    public TransactionAnalyser groupByCustomer() throws IllegalArgumentException {
        PatternExtractor<Transaction> pattern = new PatternExtractor<Transaction>() {
            public Object extractPattern(Transaction t) {
                return t.getCustomer();
            }
        };
        
        return groupBy(pattern);
    }

    /**
     * One merged transaction per employee, built through groupBy.
     */
    public TransactionAnalyser groupByEmployee() throws IllegalArgumentException {
        PatternExtractor<Transaction> pattern = new PatternExtractor<Transaction>() {
            public Object extractPattern(Transaction t) {
                return t.getEmployee();
            }
        };
        
        return groupBy(pattern);
    }
    
    /**
     * Collapses each key group with asOneTransaction, so a double-paid bill in a group throws. It
     * then adds the results to a new analyser and sorts it. Keys are cast to String, so the
     * extractor must return strings or null.
     */
    public TransactionAnalyser groupBy(PatternExtractor<Transaction> extractor) throws IllegalArgumentException {
        HashMap<Object,TransactionAnalyser> map=splitAnalyserBy(extractor);
        TransactionAnalyser analyser=new TransactionAnalyser();
        
        Iterator i=map.keySet().iterator();
        while(i.hasNext()) {
            String key=(String)i.next();
            
            TransactionAnalyser a=map.get(key);
            Transaction t=a.asOneTransaction();
            
            // Rebuilds the merged transaction from its own fields before adding it to the result.
            t=new Transaction(t.getTime(),t.getLocation(),t.getItems(),
                    t.getMoneyPaid(),t.getEmployee(),t.getCustomer(),t.getComment());
            
            analyser.addTransaction(t);
        }

        analyser.sort();
        return analyser;
    }
    
    /**
     * The first transaction for a key creates a sub-analyser through the array constructor; later
     * ones are added to it. Transactions keep their relative order inside each group.
     */
    public HashMap<Object,TransactionAnalyser> splitAnalyserBy(PatternExtractor<Transaction> extractor) {
        HashMap<Object,TransactionAnalyser> map=new HashMap<Object,TransactionAnalyser>();
        
        for(Transaction t:transactions) {
            Object key=extractor.extractPattern(t);
            TransactionAnalyser a = map.get(key);
            
            if(a == null) {
                a = new TransactionAnalyser(new Transaction[] { t});
                map.put(key,a);
            }
            else a.addTransaction(t);
        }
        
        return map;
    }
    
    /**
     * The pattern decides the grouping. For example, "yyyy-MM" yields one merged transaction per
     * month. A malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
     */
    public TransactionAnalyser groupByDatePattern(String datePattern) throws IllegalArgumentException {
        final SimpleDateFormat formatter=new SimpleDateFormat(datePattern);
        
        PatternExtractor<Transaction> extractor=new PatternExtractor<Transaction>() {
            public Object extractPattern(Transaction t) {
                return formatter.format(t.getTime());
            }
        };
        
        return groupBy(extractor);
    }

    public TransactionAnalyser replaceCustomerSelfWithdrawl(File replacerFile) throws IOException, IllegalArgumentException {
        return replaceCustomerSelfWithdrawl(new MyFile(replacerFile).loadProperties());
    }
    
    /**
     * Copies each transaction with its customer replaced by the account mapped in the properties.
     * A transaction with no customer or no mapping throws and discards the whole result.
     */
    public TransactionAnalyser replaceCustomerSelfWithdrawl(Properties replacer) throws IllegalArgumentException {
        TransactionAnalyser analyser=new TransactionAnalyser();

        for(Transaction t:transactions) {
            String customer=t.getCustomer();
            if(customer == null) throw new IllegalArgumentException(
                    "no customer found for transaction: " + t);
            
            String account=replacer.getProperty(customer);
            if(account == null)
                throw new IllegalArgumentException(
                        "no account for user: "+t.getCustomer());

            analyser.addTransaction(new Transaction(t.getTime(),t.getLocation(),
                    t.getItems(),t.getMoneyPaid(), t.getEmployee(),
                    account,t.getComment()));
        }
        
        return analyser;
    }
    
    /**
     * Adds whatever the patcher returns. Patched results that are equal to one already added are
     * dropped by the new analyser's set.
     */
    public TransactionAnalyser patch(TransactionPatcher patcher) {
        TransactionAnalyser analyser=new TransactionAnalyser();
        
        for(Iterator<Transaction> i=transactions.iterator();i.hasNext();) {
            analyser.addTransaction(patcher.patch(i.next()));
        }
        
        return analyser;
    }
}
