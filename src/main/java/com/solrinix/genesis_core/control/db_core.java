/*
 * Sets up the app's local SQLite file, genesis_hub.db, through Android's SQLiteOpenHelper. The
 * constructor only records the file name and version. The framework then calls onCreate when the
 * file is first opened, and onUpgrade when the version stored in the file is below
 * DATABASE_VERSION. onCreate issues CREATE TABLE IF NOT EXISTS statements for settings, master
 * data, documents, stock-take, delivery and voucher tables. No table declares a foreign key, so
 * any link between tables rests only on matching values such as _co, _branch, _TXTP, _docno and
 * _STOCKCODE. onUpgrade drops my_stock and my_stock_size and then reruns onCreate, which rebuilds
 * those two tables and leaves the rest as they are.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Extending SQLiteOpenHelper gives the open, create and upgrade lifecycle to the framework.
 * Callers get the database through the inherited getWritableDatabase or getReadableDatabase. The
 * first such call opens the file and compares its stored user_version with DATABASE_VERSION. It
 * then runs onCreate or onUpgrade inside one transaction before returning the database. If either
 * callback throws, that transaction rolls back and the stored version is not advanced. The next
 * open therefore tries the same step again rather than leaving a half-built schema marked as
 * current.
 */
public class db_core extends SQLiteOpenHelper {



    /**
     * This number is written into the file's user_version once onCreate or onUpgrade succeeds.
     * Raising it makes the next open call onUpgrade exactly once, passing the old and new numbers,
     * however many steps lie between them. For example, a device still at 5 gets a single
     * onUpgrade(db, 5, 8). Lowering it below what a device already stores routes the open to
     * SQLiteOpenHelper's default onDowngrade, which throws, because this class does not override
     * it.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * This name is resolved inside the app's private database directory. Changing it does not
     * rename anything. The helper would open a different file, find no stored version there and
     * run onCreate on an empty database. The file under the old name would be left behind
     * untouched, with all its rows.
     */
    private static final String DATABASE_NAME ="genesis_hub.db";


    /**
     * The constructor opens nothing. No file is created or read until a caller first asks the
     * helper for a database. Building an instance is therefore cheap, and schema errors in
     * onCreate surface only at that first open, not here.
     */
    public db_core(Context context) {
        // Passing null as the CursorFactory makes every query through this helper return the
        // framework's default cursor type.
        super(context,DATABASE_NAME, null, DATABASE_VERSION);

    }


    /**
     * The framework calls this when the file has no stored version yet, and onUpgrade calls it
     * again after its drops. Every statement uses IF NOT EXISTS, so a rerun creates only missing
     * tables. Tables that already exist keep their rows and their original column layout. No table
     * declares REFERENCES, so the order of these statements carries no dependency, and deleting a
     * parent-like row never cascades to related rows. Column types map to SQLite affinities:
     * VARCHAR and text give TEXT, INT and INTEGER give INTEGER, FLOAT gives REAL, and BLOB gives
     * BLOB.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // _code is declared INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid itself
        // and not a separate column. Inserting a _code that already exists fails on the key.
        // Inserting a row with no _code lets SQLite pick one above the current largest, for
        // example 8 when the highest is 7. If that top row is later deleted, its number can be
        // handed out again.
        db.execSQL("create table if not exists Settings(_code INTEGER PRIMARY KEY ," +
                "_value VARCHAR(50)  ," +
                "_DTO VARCHAR(50)  " + ");");

        // AUTOINCREMENT on _recid gives strictly rising ids, and an id freed by a delete is never
        // reused in this table. Nothing makes _paramNO, or _paramNO combined with _co, _branch,
        // _usercode and _modcode, unique, so one parameter can be stored several times and a
        // reader sees every copy. _DTODATE and _DTOTIME are text, so ordering by them compares
        // characters. That matches time order only if every writer uses the same fixed-width,
        // largest-unit-first format.
        db.execSQL("create table if not exists SysProperties(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_paramNO INTEGER ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +

                "_paramType VARCHAR(10)  ," +
                "_usercode VARCHAR(10)  ," +
                "_usergroup VARCHAR(10)  ," +
                "_modcode VARCHAR(10)  ," +
                "_paramName VARCHAR(50)  ," +
                "_paramValue VARCHAR(20)  ," +
                "_DTODATE VARCHAR(10) ," +
                "_DTOTIME VARCHAR(10) " + ");");

        // Nothing makes _code unique, so a lookup by _code can match several rows. As everywhere
        // in this schema, the VARCHAR sizes are not enforced. The columns get TEXT affinity, and a
        // value longer than 10 or 50 characters is stored whole and read back intact.
        db.execSQL("create table if not exists SysWH(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_code VARCHAR(10) ,"+
                "_name VARCHAR(50)  " + ");");

        // All thirteen columns besides _recid have TEXT affinity, including _STATUS and _SerialNo.
        // A value bound as a number is therefore stored as text, so 5 becomes '5'. A filter such
        // as _STATUS = 1 still matches a stored '1': when a TEXT-affinity column is compared with
        // a bare literal, SQLite applies TEXT affinity to the literal first.
        db.execSQL("create table if not exists SysCardDevices(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10)  ,"+
                "_DeviceID VARCHAR(50)  ,"+
                "_BankName VARCHAR(50)  ,"+
                "_DeviceType VARCHAR(50)  ,"+
                "_ReferenceID VARCHAR(50)  ,"+
                "_DefaultMACID VARCHAR(50)  ,"+
                "_DefaultTill VARCHAR(50)  ,"+
                "_HostAddress VARCHAR(50)  ,"+
                "_UniqueID VARCHAR(50)  ,"+
                "_Issuer VARCHAR(50)  ,"+
                "_STATUS VARCHAR(50)  ,"+
                "_SerialNo VARCHAR(50)  " + ");");



        // _displayseq is the only integer column, so ordering tenders by it sorts numerically and
        // puts 2 before 10. Ordering by _TENDERTYPE or another text column would compare
        // characters and put '10' before '9'. The table has _co but no _branch column, so a tender
        // row cannot be limited to a single branch through the schema.
        db.execSQL("create table if not exists SysTender(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_displayseq INT  ,"+
                "_TENDERTYPE VARCHAR(50)  ,"+
                "_TENDERDESC VARCHAR(50)  ,"+
                "_ALLOWSUBTYPES VARCHAR(50)  ,"+
                "_GLACNO VARCHAR(50)  ,"+
                "_SAPGLCODE VARCHAR(50)  ,"+
                "_CodeType VARCHAR(50)  ,"+
                "_TenderForm VARCHAR(50)  " + ");");

        // _Rate is FLOAT, stored as an 8-byte double. A whole rate such as 15 compares exactly,
        // but a fractional rate such as 0.1 is kept as the nearest binary double. Tax computed
        // from it in SQL, for example 0.1 * 3, gives 0.30000000000000004 and needs rounding by
        // whoever reads it. Nothing makes _code unique, so two rates can share one code.
        db.execSQL("create table if not exists SysTAX(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_code VARCHAR(10) ,"+
                "_Desc VARCHAR(50)  ,"+
                "_Rate FLOAT  " + ");");

        // _SAPREPCODE has INTEGER affinity. A numeric string written to it, such as '042', is
        // converted and stored as the integer 42, so it reads back without the leading zero. _code
        // and _name keep text exactly as given. _name is declared VARCHAR(10), but longer names
        // are stored in full.
        db.execSQL("create table if not exists SysSalesRep(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_code VARCHAR(10) ," +
                "_name VARCHAR(10) ,"+
                "_SAPREPCODE INTEGER ,"+
                "_EarnComm VARCHAR(10) ,"+
                "_SALESCATEGORY VARCHAR(10) " + ");");


        // The pair _modcode plus _TXTP is not declared unique, so a lookup by both can return more
        // than one row, and a reader that takes the first row depends on scan order. _DRCR,
        // _APPLYTAX, _ALLOWDISCOUNT and _AllowGL are text. Any test on them is a string
        // comparison, and a flag bound as the integer 1 is stored and compared as '1'.
        db.execSQL("create table if not exists SysTxTp(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_modcode VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_Desc VARCHAR(50)  ," +
                "_DRCR VARCHAR(10)  ," +
                "_APPLYTAX VARCHAR(10)  ," +
                "_ALLOWDISCOUNT VARCHAR(10)  ," +
                "_AllowGL VARCHAR(50)  ," +
                "_TxTpType VARCHAR(20) " + ");");


        // _number has INTEGER affinity, so arithmetic in SQL such as _number + 1 stays integral:
        // 41 + 1 gives 42, not 42.0. The combination _modcode, _TXTP, _co, _branch and _FieldCode
        // is not declared unique. Two rows for the same combination can therefore coexist, and
        // which one an update or read hits is left to its WHERE clause.
        db.execSQL("create table if not exists SysNumbers(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_modcode VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_FieldCode VARCHAR(20)  ," +
                "_number INT  " + ");");


        // No key other than _recid is declared, so _co, _branch, _tillno, _TXTP, _docno and
        // _LINENO can repeat freely. Cheque, card, voucher, transfer and card-terminal columns all
        // sit in one wide row. None has a default, so any column left out of an insert stays NULL.
        // _AMOUNT and _VOUCHAMOUNT are FLOAT, while _CARDBUDGET and _CCTxanID are INT. The column
        // list matches DOCPayments name for name and in the same order.
        db.execSQL("create table if not exists TempPayments(_recid INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_PAYCODE VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_tillno VARCHAR(20)  ," +
                "_LINENO INT  ," +
                "_docno VARCHAR(20)  ," +

                "_CHEQNO VARCHAR(50)  ," +
                "_CHEQDATE VARCHAR(50)  ," +
                "_CHEQACCNO VARCHAR(50)  ," +
                "_CHEQNAME VARCHAR(50)  ," +
                "_CHEQBANK VARCHAR(50)  ," +

                "_CARDNO VARCHAR(50)  ," +
                "_CARDNAME VARCHAR(50)  ," +
                "_CARDTYPE VARCHAR(50)  ," +
                "_CARDEXPDATE VARCHAR(50)  ," +
                "_CARDBUDGET INT  ," +
                "_PHONE VARCHAR(50)  ," +
                "_IDNO VARCHAR(50)  ," +

                "_AMOUNT FLOAT  ," +
                "_AUTHCODE VARCHAR(50)  ," +
                "_BATCHNO VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_STATUS VARCHAR(50)  ," +

                //Vouchers
                "_VOUCHERNO VARCHAR(50)  ," +
                "_VOUCHERBRANCH VARCHAR(50)  ," +
                "_VOUCHEREXPDATE VARCHAR(50)  ," +
                "_VOUCHDATE VARCHAR(50)  ," +
                "_VOUCHNAME VARCHAR(50)  ," +
                "_VOUCHAMOUNT FLOAT  ," +
                "_VOUCHERTYPE VARCHAR(50)  ," +
                "_CASHUPNUMBER VARCHAR(50)  ," +
                "_SOURCEBRANCH VARCHAR(50)  ," +
                "_CASHUPDATE VARCHAR(50)  ," +
                "_CASHUPTIME VARCHAR(50)  ," +

                //Transfer
                "_TRANDATE VARCHAR(50)  ," +
                "_ACCOUNT VARCHAR(50)  ," +

                //Credit card
                "_CCTerminalID VARCHAR(50)  ," +
                "_CCSessionID VARCHAR(50)  ," +
                "_CCAcceptorID VARCHAR(50)  ," +
                "_CCAuthID VARCHAR(50)  ," +
                "_CCRRN VARCHAR(50)  ," +
                "_CCTxanID INT  ," +
                "_CCMerchantID VARCHAR(50)  ," +
                "_CCMerchantRef VARCHAR(50)  ," +
                "_CCUUID VARCHAR(50)  ," +
                "_CCPOSEntry VARCHAR(50)  ," +
                "_CCPinStatement VARCHAR(50)  ," +

                "_CCEMVAppLabel VARCHAR(50)  ," +
                "_CCEMVAID VARCHAR(50)  ," +
                "_CCEMVTVR VARCHAR(50)  ," +
                "_CCEMVTSI VARCHAR(50)  ," +
                "_CCEMVTC VARCHAR(50)  " + ");");





        // _LINENO is INT, so matching a serial to a line number compares numbers: a line bound as
        // '3' still equals 3, because INTEGER affinity converts the text. _SerialNo and
        // _LinkedSerialNo are text, so serials keep leading zeros and letters exactly as written.
        // The columns match DOCSerials in name, type and order.
        db.execSQL("create table if not exists TempSerials(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_STOCKCODE VARCHAR(25)  ," +
                "_LINKCODE VARCHAR(25)  ," +
                "_SerialNo VARCHAR(50)  ," +
                "_LinkedSerialNo VARCHAR(50)  ," +
                "_LINENO INT  " + ");");

        // The columns mirror TempSerials in the same order, so INSERT INTO DOCSerials SELECT *
        // FROM TempSerials lines up column by column. That form also copies _recid, and it fails
        // if the id already exists here. Listing the columns without _recid lets this table assign
        // fresh AUTOINCREMENT ids instead.
        db.execSQL("create table if not exists DOCSerials(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_STOCKCODE VARCHAR(25)  ," +
                "_LINKCODE VARCHAR(25)  ," +
                "_SerialNo VARCHAR(50)  ," +
                "_LinkedSerialNo VARCHAR(50)  ," +
                "_LINENO INT  " + ");");





        // The columns mirror TempPayments in name, type and order. A column added to one must be
        // added to the other at the same position for the two to stay interchangeable. Because
        // onUpgrade does not drop this table, such an addition reaches only devices that create
        // the file fresh. Devices that upgrade keep the old layout.
        db.execSQL("create table if not exists DOCPayments(_recid INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_PAYCODE VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_tillno VARCHAR(20)  ," +
                "_LINENO INT  ," +
                "_docno VARCHAR(20)  ," +

                "_CHEQNO VARCHAR(50)  ," +
                "_CHEQDATE VARCHAR(50)  ," +
                "_CHEQACCNO VARCHAR(50)  ," +
                "_CHEQNAME VARCHAR(50)  ," +
                "_CHEQBANK VARCHAR(50)  ," +

                "_CARDNO VARCHAR(50)  ," +
                "_CARDNAME VARCHAR(50)  ," +
                "_CARDTYPE VARCHAR(50)  ," +
                "_CARDEXPDATE VARCHAR(50)  ," +
                "_CARDBUDGET INT  ," +
                "_PHONE VARCHAR(50)  ," +
                "_IDNO VARCHAR(50)  ," +

                "_AMOUNT FLOAT  ," +
                "_AUTHCODE VARCHAR(50)  ," +
                "_BATCHNO VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_STATUS VARCHAR(50)  ," +

                //Vouchers
                "_VOUCHERNO VARCHAR(50)  ," +
                "_VOUCHERBRANCH VARCHAR(50)  ," +
                "_VOUCHEREXPDATE VARCHAR(50)  ," +
                "_VOUCHDATE VARCHAR(50)  ," +
                "_VOUCHNAME VARCHAR(50)  ," +
                "_VOUCHAMOUNT FLOAT  ," +
                "_VOUCHERTYPE VARCHAR(50)  ," +
                "_CASHUPNUMBER VARCHAR(50)  ," +
                "_SOURCEBRANCH VARCHAR(50)  ," +
                "_CASHUPDATE VARCHAR(50)  ," +
                "_CASHUPTIME VARCHAR(50)  ," +

                //Transfer
                "_TRANDATE VARCHAR(50)  ," +
                "_ACCOUNT VARCHAR(50)  ," +

                //Credit card
                "_CCTerminalID VARCHAR(50)  ," +
                "_CCSessionID VARCHAR(50)  ," +
                "_CCAcceptorID VARCHAR(50)  ," +
                "_CCAuthID VARCHAR(50)  ," +
                "_CCRRN VARCHAR(50)  ," +
                "_CCTxanID INT  ," +
                "_CCMerchantID VARCHAR(50)  ," +
                "_CCMerchantRef VARCHAR(50)  ," +
                "_CCUUID VARCHAR(50)  ," +
                "_CCPOSEntry VARCHAR(50)  ," +
                "_CCPinStatement VARCHAR(50)  ," +

                "_CCEMVAppLabel VARCHAR(50)  ," +
                "_CCEMVAID VARCHAR(50)  ," +
                "_CCEMVTVR VARCHAR(50)  ," +
                "_CCEMVTSI VARCHAR(50)  ," +
                "_CCEMVTC VARCHAR(50)  " + ");");

        // COLUMN_DEBGROUPCODE and COLUMN_PREAUTHRECID really carry the prefix COLUMN_ in their SQL
        // names, so queries must spell them that way. Monetary columns are FLOAT, meaning 8-byte
        // doubles. SUM over 0.10 and 0.20 yields 0.30000000000000004, so displayed or compared
        // totals depend on rounding done by the reader. The integer columns are _AP,
        // _CASHUPNUMBER, _PRINTCOUNT, _TERMDAYS and _DETAILLINES. The date and time columns are
        // text. _name is declared VARCHAR(25), but longer names are kept whole.
        db.execSQL("create table if not exists DOCHeader(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "COLUMN_DEBGROUPCODE VARCHAR(100)  ," +
                "COLUMN_PREAUTHRECID VARCHAR(100)  ," +
                "_EMPTY_TILL VARCHAR(100)  ," +

                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_TRANTIME VARCHAR(25)  ," +
                "_name VARCHAR(25)  ," +
                "_ADDRESS1 VARCHAR(50)  ," +
                "_ADDRESS2 VARCHAR(50)  ," +
                "_ADDRESS3 VARCHAR(50)  ," +
                "_ADDRESS4 VARCHAR(50)  ," +
                "_CONTACT VARCHAR(50)  ," +
                "_TELEPHONE VARCHAR(50)  ," +
                "_FAX VARCHAR(50)  ," +
                "_VATNUMBER VARCHAR(50)  ," +
                "_SALESREP VARCHAR(50)  ," +
                "_REFERENCE VARCHAR(50)  ," +
                "_BASETYPE VARCHAR(50)  ," +
                "_BASEREF VARCHAR(50)  ," +
                "_VATINDICATOR VARCHAR(50)  ," +
                "_DOCDISCOUNT FLOAT  ," +
                "_TOTALVAT FLOAT  ," +
                "_TOTALEXCL FLOAT  ," +
                "_TOTALINCL FLOAT  ," +
                "_TOTALTAXABLE FLOAT  ," +
                "_TOTALEXEMPT FLOAT  ," +
                "_TOTALCOSTEXCL FLOAT  ," +
                "_TOTALCOSTINCL FLOAT   ," +
                "_PROFIT FLOAT    ," +
                "_AP INT  ," +
                "_WH VARCHAR(50)  ," +
                "_PAYMENTDATE VARCHAR(50)  ," +
                "_DETAILS VARCHAR(250)  ," +
                "_NOTES VARCHAR(250)  ," +

                "_DELIVERYMETHOD VARCHAR(50)  ," +
                "_DELIVERYDATE VARCHAR(50)  ," +
                "_DISPATCH VARCHAR(50)  ," +

                "_CASH FLOAT  ," +
                "_CHEQUES FLOAT   ," +
                "_CREDITCARDS  FLOAT   ," +
                "_VOUCHERS FLOAT   ," +
                "_TRANSFERS FLOAT  ," +
                "_TENDERAMOUNT1 FLOAT  ," +
                "_TENDERAMOUNT2 FLOAT   ," +
                "_TENDERAMOUNT3 FLOAT  ," +
                "_TENDERAMOUNT4 FLOAT  ," +
                "_TENDERED FLOAT   ," +
                "_TENDERCHANGE FLOAT  ," +
                "_ROUNDINGDOWN FLOAT  ," +
                "_ROUNDINGUP FLOAT   ," +
                "_DTODATE VARCHAR(50)  ," +
                "_DTOTIME VARCHAR(50)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  ," +
                "_CASHUPNUMBER INT ," +
                "_CASHUPDATE VARCHAR(50)  ," +
                "_CASHUPTIME VARCHAR(50)  ," +
                "_UFIELD1 VARCHAR(50)  ," +
                "_UFIELD2 VARCHAR(50)  ," +
                "_UFIELD3 VARCHAR(50)  ," +
                "_UFIELD4 VARCHAR(50)  ," +

                "_UNALLOCATED VARCHAR(50)  ," +
                "_RETURNINVOICE VARCHAR(50)  ," +
                "_DEPOSIT FLOAT   ," +
                "_PAID FLOAT    ," +
                "_BALANCE FLOAT    ," +
                "_REFINV VARCHAR(50)  ," +
                "_ORDERBY VARCHAR(50)  ," +
                "_PURCHASEORDER VARCHAR(50)  ," +
                "_TERMDAYS INT  ," +
                "_STATUS VARCHAR(50)  ," +
                "_PRINTCOUNT INT ," +
                "_SBO_TIMESTAMP VARCHAR(50)  ," +
                "_DELIVERYADDRESS1 VARCHAR(50)  ," +
                "_DELIVERYADDRESS2 VARCHAR(50)  ," +
                "_DELIVERYADDRESS3 VARCHAR(50)  ," +
                "_DELIVERYADDRESS4 VARCHAR(50)  ," +
                "_EODDATE VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_SAPDOCNO VARCHAR(50)  ," +
                "_SERVERSTATUS VARCHAR(50)  ," +
                "_SERVERDATE VARCHAR(50)  ," +
                "_SERVERTIME VARCHAR(50)  ," +


                "_DCURR  FLOAT   ," +
                "_D030 FLOAT    ," +
                "_D060  FLOAT    ," +
                "_D090  FLOAT    ," +
                "_D120  FLOAT   ," +
                "_D150  FLOAT    ," +
                "_D180  FLOAT   ," +
                "_DOVER  FLOAT   ," +
                "_TOTALLINEDISC  FLOAT    ," +
                "_TOTALREBAMNT  FLOAT    ," +
                "_WEIGHT  FLOAT   ," +
                "_CASES  FLOAT   ," +
                "_PALLETS  FLOAT   ," +
                "_DIMENSIONS  FLOAT   ," +
                "_DRCR VARCHAR(50)  ," +


                "_DETAILLINES INT ," +
                "_TOTALDISCOUNT  FLOAT    ," +
                "_FINALTOTAL  FLOAT    ," +
                "_MANPROFIT  FLOAT    ," +
                "_MANDISCOUNT  FLOAT    ," +
                "_MANVAT  FLOAT    ," +
                "_MANTOTAL  FLOAT    ," +

                "_VERSION VARCHAR(50)  ," +
                "_SCANUSER VARCHAR(50)  ," +
                "_SCANDATE VARCHAR(50)  ," +
                "_SCANTIME VARCHAR(50)  ," +


                "_SourceBranch VARCHAR(50)  ," +
                "_InUse VARCHAR(50)  ," +
                "_CellPhone VARCHAR(50)  ," +
                "_DocDiscVAT  FLOAT   ," +
                "_DropSafe  FLOAT    ," +

                "_DispatchBranch VARCHAR(50)  ," +
                "_OnlineAccount VARCHAR(50)  ," +

                "_Wallets FLOAT  " + ");");

        // Each row carries _tillno, _TXTP, _co, _branch and _docno plus _LINENO, and none of these
        // is declared unique together. _QUANTITY and the price columns are FLOAT, so 3 * 0.1
        // computed in SQL gives 0.30000000000000004. The integer columns include _LINENO, _UNITS,
        // _SERIALCOUNT, _NOOFBOX, _BASELINE, _SplitQty and _PickBox. INTEGER affinity converts
        // only when nothing is lost, so writing 2.5 into _SplitQty stores the REAL 2.5, while
        // writing 3.0 stores 3. COLUMN_LineNotes is declared VARCHAR(4048), an advisory size like
        // every other.
        db.execSQL("create table if not exists DOCDetails(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_STOCKCODE VARCHAR(25)  ," +
                "_LINKCODE VARCHAR(25)  ," +
                "_LINENO INT  ," +
                "_DESCRIPTION1 VARCHAR(50)  ," +
                "_DESCRIPTION2 VARCHAR(50)  ," +
                "_QUANTITY FLOAT ," +
                "_PRICE FLOAT  ," +
                "_PRICEEXCL FLOAT  ," +
                "_PRICEINCL FLOAT ," +
                "_DISCOUNTTYPE VARCHAR(50)  ," +
                "_DISCOUNTVALUE FLOAT  ," +
                "_LINEDISCOUNT  FLOAT  ," +
                "_LINEVAT FLOAT  ," +
                "_LINETOTAL FLOAT  ," +
                "_LINETOTALEXCL FLOAT  ," +
                "_LINETOTALINCL FLOAT  ," +
                "_LINKQTY FLOAT  ," +
                "_VATCODE VARCHAR(50) ," +
                "_VATRATE FLOAT ," +
                "_VATINDICATOR VARCHAR(50)  ," +
                "_COSTEXCL FLOAT  ," +
                "_COSTINCL FLOAT ," +
                "_TOTALCOSTEXCL FLOAT  ," +
                "_TOTALCOSTINCL FLOAT  ," +
                "_PROFIT FLOAT  ," +

                "_WH VARCHAR(50)  ," +
                "_SALESREP VARCHAR(50)  ," +
                "_DEPT VARCHAR(50)  ," +
                "_SUBDEPT VARCHAR(50)  ," +
                "_UNITS INT  ," +
                "_WEIGHT  FLOAT  ," +

                "_STOCKTYPE VARCHAR(50)  ," +
                "_AP INT ," +
                "_TEXT1 VARCHAR(50)  ," +
                "_TEXT2 VARCHAR(50)  ," +
                "_PRICECODE VARCHAR(50)  ," +
                "_PROMOTION VARCHAR(50)  ," +
                "_PROMOTIONTYPE VARCHAR(50)  ," +
                "_PROMOTIONCODE VARCHAR(50)  ," +
                "_AUTHORISECODE VARCHAR(50)  ," +
                "_PACKSIZE VARCHAR(50)  ," +
                "_SERIALTRACK VARCHAR(50)  ," +
                "_SERIALCOUNT INT  ," +
                "_OLDPRICE  FLOAT  ," +
                "_SQMBOX  FLOAT  ," +
                "_TILESIZE VARCHAR(50)  ," +
                "_TILEGRADE VARCHAR(50)  ," +
                "_NOOFBOX INT  ," +
                "_CASES FLOAT ," +
                "_PALETTES FLOAT ," +
                "_DISPATCHQTY FLOAT ," +
                "_DISPATCHRETURNS FLOAT  ," +
                "_DISPATCHBALANCE FLOAT ," +

                "_STATUS VARCHAR(50)  ," +
                "_BASETYPE VARCHAR(50)  ," +
                "_BASEREF VARCHAR(50)  ," +
                "_BASELINE INT  ," +
                "_REBAMNT  FLOAT  ," +
                "_FREELINEIND VARCHAR(50)  ," +
                "_CREDITNOTEREASON VARCHAR(50)  ," +
                "_BARCODE VARCHAR(50)  ," +

                "_EODDATE VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_SAPDOCNO VARCHAR(50)  ," +


                "_QTYINVOICE FLOAT   ," +
                "_QTYRETURNED FLOAT   ," +
                "_QTYBALANCE  FLOAT  ," +
                "_BASEDOCAMNT FLOAT   ," +
                "_BASEDOCBAL  FLOAT  ," +
                "_BASEPAYAMNT  FLOAT  ," +
                "_BASEPAYDISC  FLOAT   ," +


                "_DIMENSIONS  FLOAT   ," +
                "_DRCR VARCHAR(50)  ," +


                "_TOTALDISCOUNT  FLOAT   ," +
                "_FINALTOTAL FLOAT ," +
                "_MANPROFIT FLOAT  ," +
                "_MANDISCOUNT  FLOAT   ," +
                "_MANVAT  FLOAT  ," +
                "_MANTOTAL  FLOAT   ," +


                "_ONHAND  FLOAT   ," +
                "_AVGWEEKSALE  FLOAT  ," +
                "_AVGCOSTEXCL  FLOAT   ," +
                "_AVGCOSTINCL  FLOAT  ," +

                "_Supervisor2 VARCHAR(50)  ," +
                "_RebAvgAmnt  FLOAT   ," +

                "_Variant VARCHAR(50)  ," +

                "_SourceBranch VARCHAR(50)  ," +


                "_BasePrice  FLOAT  ," +
                "_BasePriceCode VARCHAR(50)  ," +
                "_PriceChange VARCHAR(50)  ," +


                "_SaleGroup VARCHAR(50)  ," +

                "_ManQty  FLOAT   ," +
                "_ManPrice  FLOAT   ," +


                "_DispatchBranch VARCHAR(50)  ," +
                "_DispatchBox INT  ," +
                "_LoyaltyPnts INT  ," +

                "_SplitCode INT  ," +
                "_SplitQty INT  ," +
                "_SplitUnits INT  ," +
                "_SplitPriceExcl  FLOAT   ," +
                "_SplitPriceIncl  FLOAT   ," +

                "COLUMN_DispatchID  INT   ," +
                "COLUMN_SizeItem  VARCHAR(1)   ," +
                "COLUMN_SizeCode  VARCHAR(20)   ," +
                "COLUMN_LineNotes  VARCHAR(4048)   ," +
                "_DispatchItem  VARCHAR(1)   ," +
                "COLUMN_DelMthd  VARCHAR(20)   ," +
                "_PickQty  FLOAT   ," +
                "_PickBox INT  " + ");");

        // Nothing makes _co unique, so a query by _co can return several company rows. _BRANCHES
        // has INTEGER affinity, so a count bound as the text '3' is stored as the number 3 and
        // sorts numerically. All address, contact and registration columns are text, and their
        // VARCHAR sizes are advisory.
        db.execSQL("create table if not exists SysCompany(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ,"+
                "_name VARCHAR(50)  ," +
                "_ADDRESS1 VARCHAR(40)  ," +
                "_ADDRESS2 VARCHAR(40)  ," +
                "_ADDRESS3 VARCHAR(40)  ," +
                "_ADDRESS4 VARCHAR(40)  ," +
                "_postADDRESS1 VARCHAR(40)  ," +
                "_postADDRESS2 VARCHAR(40)  ," +
                "_postADDRESS3 VARCHAR(40)  ," +
                "_postADDRESS4 VARCHAR(40)  ," +
                "_PHONE VARCHAR(40)  ," +
                "_FAX VARCHAR(40)  ," +
                "_EMAIL VARCHAR(100)  ," +
                "_REGNO VARCHAR(40)  ," +
                "_VATNO VARCHAR(40)  ," +
                "_SerialNo VARCHAR(50)  ," +
                "_SHORTNAME VARCHAR(50)  ," +
                "_GROUP VARCHAR(50)  ," +
                "_WEBSITE VARCHAR(100)  ," +
                "_BRANCHES INT  " + ");CREATE INDEX idx_SysCompany1 ON SysCompany (_co);");


        // Rows are identified by _co plus _branch, but the pair is not declared unique. SQLite
        // matches column names without regard to case, so _postADDRESS1 can also be written as
        // _POSTADDRESS1 in a query. Also for that reason, no two columns in one table may differ
        // only in case. _ONLINE, _TradingBranch, _BranchCategory and _BranchType are all text, so
        // any flag stored in them is compared as a string.
        db.execSQL("create table if not exists SysBranch(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ,"+
                "_branch VARCHAR(10)  ,"+
                "_name VARCHAR(50)  ," +
                "_ADDRESS1 VARCHAR(40)  ," +
                "_ADDRESS2 VARCHAR(40)  ," +
                "_ADDRESS3 VARCHAR(40)  ," +
                "_ADDRESS4 VARCHAR(40)  ," +
                "_postADDRESS1 VARCHAR(40)  ," +
                "_postADDRESS2 VARCHAR(40)  ," +
                "_postADDRESS3 VARCHAR(40)  ," +
                "_postADDRESS4 VARCHAR(40)  ," +
                "_PHONE VARCHAR(40)  ," +
                "_FAX VARCHAR(40)  ," +
                "_EMAIL VARCHAR(100)  ," +
                "_ONLINE VARCHAR(40)  ," +
                "_TradingBranch VARCHAR(40)  ," +
                "_BranchCategory VARCHAR(40)  ," +
                "_BranchType VARCHAR(50)  ," +

                "_SHORTNAME VARCHAR(50)  ," +
                "_Licence VARCHAR(50)  ," +
                "_WEBSITE VARCHAR(100)  " + ");CREATE INDEX idx_SysBranch1 ON SysBranch (_co);" +
                "CREATE INDEX idx_SysBranch2 ON SysBranch (_co,_branch);");


        // _recid is ordinary text here, and the real rowid alias is _UniqueID. The table-level
        // UNIQUE (_recid, _manufacture) ON CONFLICT REPLACE means that inserting a pair already
        // present deletes the old row first and then inserts the new one. Inserting ('5', 'X')
        // twice leaves a single row, and its _UniqueID is the newer, higher value. SQLite treats
        // NULLs as distinct in UNIQUE constraints, so rows whose _recid or _manufacture is NULL
        // never replace each other.
        db.execSQL("create table if not exists BLUEVOUCHER(_recid text  , " +
                "_UniqueID INTEGER  PRIMARY KEY AUTOINCREMENT," +
                "_logo text ," +
                "_name text ," +
                "_value text  null," +
                "_manufacture text  null," +
                "_categorycode text ," +
                "_categorydesc text , UNIQUE (_recid, _manufacture)  ON CONFLICT REPLACE);" +
                "CREATE INDEX idx_BLUEVOUCHER ON BLUEVOUCHER (_manufacture,_categorycode);" +
                "CREATE INDEX idx_BLUEVOUCHER1 ON BLUEVOUCHER (_manufacture);");



        // _AMOUNT is VARCHAR, so amounts are stored as text. ORDER BY _AMOUNT puts '100' before
        // '20'. SUM(_AMOUNT) still adds values that look numeric, but because its inputs are not
        // integers it returns a REAL: '20' and '100' give 120.0. _TransRef and _Ref are the only
        // integer columns. The text columns _TextHeader through _TextFooter have an advisory size
        // of 250.
        db.execSQL("create table if not exists BLUEVOUCHERPINS(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(50)  ," +
                "_TXTP VARCHAR(50)  ," +
                "_ExternalMerchant VARCHAR(100)  ," +
                "_TransRef INT  ," +
                "_StockID VARCHAR(100)  ," +
                "_REFERENCE VARCHAR(100)  ," +
                "_ProductName VARCHAR(100)  ," +
                "_PIN VARCHAR(100)  ," +
                "_AMOUNT VARCHAR(100)  ," +
                "_SerialNo VARCHAR(100)  ," +
                "_Ref INT  ," +
                "_Date VARCHAR(100)  ," +
                "_BARCODE VARCHAR(100)  ," +
                "_Reprint VARCHAR(100)  ," +
                "_SESSIONID VARCHAR(200)  ," +
                "_manufacture VARCHAR(200)  ," +
                "_TextHeader VARCHAR(250)  ," +
                "_TextBody VARCHAR(250)  ," +
                "_TextHelp VARCHAR(250)  ," +
                "_TextFooter VARCHAR(250)  " + ");");


        // This table is identical to DOCHeader in every column name, type and position, including
        // the two COLUMN_-prefixed names. The same column lists, and the same cursor index
        // positions after SELECT *, work on both tables. Keeping them aligned needs every change
        // made to both. Because onUpgrade keeps both tables, such a change reaches only freshly
        // created files.
        db.execSQL("create table if not exists ORDHeader(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "COLUMN_DEBGROUPCODE VARCHAR(100)  ," +
                "COLUMN_PREAUTHRECID VARCHAR(100)  ," +
                "_EMPTY_TILL VARCHAR(100)  ," +

                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_TRANTIME VARCHAR(25)  ," +
                "_name VARCHAR(25)  ," +
                "_ADDRESS1 VARCHAR(50)  ," +
                "_ADDRESS2 VARCHAR(50)  ," +
                "_ADDRESS3 VARCHAR(50)  ," +
                "_ADDRESS4 VARCHAR(50)  ," +
                "_CONTACT VARCHAR(50)  ," +
                "_TELEPHONE VARCHAR(50)  ," +
                "_FAX VARCHAR(50)  ," +
                "_VATNUMBER VARCHAR(50)  ," +
                "_SALESREP VARCHAR(50)  ," +
                "_REFERENCE VARCHAR(50)  ," +
                "_BASETYPE VARCHAR(50)  ," +
                "_BASEREF VARCHAR(50)  ," +
                "_VATINDICATOR VARCHAR(50)  ," +
                "_DOCDISCOUNT FLOAT  ," +
                "_TOTALVAT FLOAT  ," +
                "_TOTALEXCL FLOAT  ," +
                "_TOTALINCL FLOAT  ," +
                "_TOTALTAXABLE FLOAT  ," +
                "_TOTALEXEMPT FLOAT  ," +
                "_TOTALCOSTEXCL FLOAT  ," +
                "_TOTALCOSTINCL FLOAT   ," +
                "_PROFIT FLOAT    ," +
                "_AP INT  ," +
                "_WH VARCHAR(50)  ," +
                "_PAYMENTDATE VARCHAR(50)  ," +
                "_DETAILS VARCHAR(250)  ," +
                "_NOTES VARCHAR(250)  ," +

                "_DELIVERYMETHOD VARCHAR(50)  ," +
                "_DELIVERYDATE VARCHAR(50)  ," +
                "_DISPATCH VARCHAR(50)  ," +

                "_CASH FLOAT  ," +
                "_CHEQUES FLOAT   ," +
                "_CREDITCARDS  FLOAT   ," +
                "_VOUCHERS FLOAT   ," +
                "_TRANSFERS FLOAT  ," +
                "_TENDERAMOUNT1 FLOAT  ," +
                "_TENDERAMOUNT2 FLOAT   ," +
                "_TENDERAMOUNT3 FLOAT  ," +
                "_TENDERAMOUNT4 FLOAT  ," +
                "_TENDERED FLOAT   ," +
                "_TENDERCHANGE FLOAT  ," +
                "_ROUNDINGDOWN FLOAT  ," +
                "_ROUNDINGUP FLOAT   ," +
                "_DTODATE VARCHAR(50)  ," +
                "_DTOTIME VARCHAR(50)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  ," +
                "_CASHUPNUMBER INT ," +
                "_CASHUPDATE VARCHAR(50)  ," +
                "_CASHUPTIME VARCHAR(50)  ," +
                "_UFIELD1 VARCHAR(50)  ," +
                "_UFIELD2 VARCHAR(50)  ," +
                "_UFIELD3 VARCHAR(50)  ," +
                "_UFIELD4 VARCHAR(50)  ," +

                "_UNALLOCATED VARCHAR(50)  ," +
                "_RETURNINVOICE VARCHAR(50)  ," +
                "_DEPOSIT FLOAT   ," +
                "_PAID FLOAT    ," +
                "_BALANCE FLOAT    ," +
                "_REFINV VARCHAR(50)  ," +
                "_ORDERBY VARCHAR(50)  ," +
                "_PURCHASEORDER VARCHAR(50)  ," +
                "_TERMDAYS INT  ," +
                "_STATUS VARCHAR(50)  ," +
                "_PRINTCOUNT INT ," +
                "_SBO_TIMESTAMP VARCHAR(50)  ," +
                "_DELIVERYADDRESS1 VARCHAR(50)  ," +
                "_DELIVERYADDRESS2 VARCHAR(50)  ," +
                "_DELIVERYADDRESS3 VARCHAR(50)  ," +
                "_DELIVERYADDRESS4 VARCHAR(50)  ," +
                "_EODDATE VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_SAPDOCNO VARCHAR(50)  ," +
                "_SERVERSTATUS VARCHAR(50)  ," +
                "_SERVERDATE VARCHAR(50)  ," +
                "_SERVERTIME VARCHAR(50)  ," +


                "_DCURR  FLOAT   ," +
                "_D030 FLOAT    ," +
                "_D060  FLOAT    ," +
                "_D090  FLOAT    ," +
                "_D120  FLOAT   ," +
                "_D150  FLOAT    ," +
                "_D180  FLOAT   ," +
                "_DOVER  FLOAT   ," +
                "_TOTALLINEDISC  FLOAT    ," +
                "_TOTALREBAMNT  FLOAT    ," +
                "_WEIGHT  FLOAT   ," +
                "_CASES  FLOAT   ," +
                "_PALLETS  FLOAT   ," +
                "_DIMENSIONS  FLOAT   ," +
                "_DRCR VARCHAR(50)  ," +


                "_DETAILLINES INT ," +
                "_TOTALDISCOUNT  FLOAT    ," +
                "_FINALTOTAL  FLOAT    ," +
                "_MANPROFIT  FLOAT    ," +
                "_MANDISCOUNT  FLOAT    ," +
                "_MANVAT  FLOAT    ," +
                "_MANTOTAL  FLOAT    ," +

                "_VERSION VARCHAR(50)  ," +
                "_SCANUSER VARCHAR(50)  ," +
                "_SCANDATE VARCHAR(50)  ," +
                "_SCANTIME VARCHAR(50)  ," +


                "_SourceBranch VARCHAR(50)  ," +
                "_InUse VARCHAR(50)  ," +
                "_CellPhone VARCHAR(50)  ," +
                "_DocDiscVAT  FLOAT   ," +
                "_DropSafe  FLOAT    ," +


                "_DispatchBranch VARCHAR(50)  ," +
                "_OnlineAccount VARCHAR(50)  ," +

                "_Wallets FLOAT  " + ");");

        // This table is identical to DOCDetails in every column name, type and position, from
        // _tillno through _PickBox. Code that reads either table by column index after SELECT *
        // stays correct only while the two lists stay matched. As in DOCDetails, _PickQty is FLOAT
        // while _PickBox is INT.
        db.execSQL("create table if not exists ORDDetails(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_tillno VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_STOCKCODE VARCHAR(25)  ," +
                "_LINKCODE VARCHAR(25)  ," +
                "_LINENO INT  ," +
                "_DESCRIPTION1 VARCHAR(50)  ," +
                "_DESCRIPTION2 VARCHAR(50)  ," +
                "_QUANTITY FLOAT ," +
                "_PRICE FLOAT  ," +
                "_PRICEEXCL FLOAT  ," +
                "_PRICEINCL FLOAT ," +
                "_DISCOUNTTYPE VARCHAR(50)  ," +
                "_DISCOUNTVALUE FLOAT  ," +
                "_LINEDISCOUNT  FLOAT  ," +
                "_LINEVAT FLOAT  ," +
                "_LINETOTAL FLOAT  ," +
                "_LINETOTALEXCL FLOAT  ," +
                "_LINETOTALINCL FLOAT  ," +
                "_LINKQTY FLOAT  ," +
                "_VATCODE VARCHAR(50) ," +
                "_VATRATE FLOAT ," +
                "_VATINDICATOR VARCHAR(50)  ," +
                "_COSTEXCL FLOAT  ," +
                "_COSTINCL FLOAT ," +
                "_TOTALCOSTEXCL FLOAT  ," +
                "_TOTALCOSTINCL FLOAT  ," +
                "_PROFIT FLOAT  ," +

                "_WH VARCHAR(50)  ," +
                "_SALESREP VARCHAR(50)  ," +
                "_DEPT VARCHAR(50)  ," +
                "_SUBDEPT VARCHAR(50)  ," +
                "_UNITS INT  ," +
                "_WEIGHT  FLOAT  ," +

                "_STOCKTYPE VARCHAR(50)  ," +
                "_AP INT ," +
                "_TEXT1 VARCHAR(50)  ," +
                "_TEXT2 VARCHAR(50)  ," +
                "_PRICECODE VARCHAR(50)  ," +
                "_PROMOTION VARCHAR(50)  ," +
                "_PROMOTIONTYPE VARCHAR(50)  ," +
                "_PROMOTIONCODE VARCHAR(50)  ," +
                "_AUTHORISECODE VARCHAR(50)  ," +
                "_PACKSIZE VARCHAR(50)  ," +
                "_SERIALTRACK VARCHAR(50)  ," +
                "_SERIALCOUNT INT  ," +
                "_OLDPRICE  FLOAT  ," +
                "_SQMBOX  FLOAT  ," +
                "_TILESIZE VARCHAR(50)  ," +
                "_TILEGRADE VARCHAR(50)  ," +
                "_NOOFBOX INT  ," +
                "_CASES FLOAT ," +
                "_PALETTES FLOAT ," +
                "_DISPATCHQTY FLOAT ," +
                "_DISPATCHRETURNS FLOAT  ," +
                "_DISPATCHBALANCE FLOAT ," +

                "_STATUS VARCHAR(50)  ," +
                "_BASETYPE VARCHAR(50)  ," +
                "_BASEREF VARCHAR(50)  ," +
                "_BASELINE INT  ," +
                "_REBAMNT  FLOAT  ," +
                "_FREELINEIND VARCHAR(50)  ," +
                "_CREDITNOTEREASON VARCHAR(50)  ," +
                "_BARCODE VARCHAR(50)  ," +

                "_EODDATE VARCHAR(50)  ," +
                "_SUPERVISOR VARCHAR(50)  ," +
                "_SAPDOCNO VARCHAR(50)  ," +


                "_QTYINVOICE FLOAT   ," +
                "_QTYRETURNED FLOAT   ," +
                "_QTYBALANCE  FLOAT  ," +
                "_BASEDOCAMNT FLOAT   ," +
                "_BASEDOCBAL  FLOAT  ," +
                "_BASEPAYAMNT  FLOAT  ," +
                "_BASEPAYDISC  FLOAT   ," +


                "_DIMENSIONS  FLOAT   ," +
                "_DRCR VARCHAR(50)  ," +


                "_TOTALDISCOUNT  FLOAT   ," +
                "_FINALTOTAL FLOAT ," +
                "_MANPROFIT FLOAT  ," +
                "_MANDISCOUNT  FLOAT   ," +
                "_MANVAT  FLOAT  ," +
                "_MANTOTAL  FLOAT   ," +


                "_ONHAND  FLOAT   ," +
                "_AVGWEEKSALE  FLOAT  ," +
                "_AVGCOSTEXCL  FLOAT   ," +
                "_AVGCOSTINCL  FLOAT  ," +

                "_Supervisor2 VARCHAR(50)  ," +
                "_RebAvgAmnt  FLOAT   ," +

                "_Variant VARCHAR(50)  ," +

                "_SourceBranch VARCHAR(50)  ," +


                "_BasePrice  FLOAT  ," +
                "_BasePriceCode VARCHAR(50)  ," +
                "_PriceChange VARCHAR(50)  ," +


                "_SaleGroup VARCHAR(50)  ," +

                "_ManQty  FLOAT   ," +
                "_ManPrice  FLOAT   ," +


                "_DispatchBranch VARCHAR(50)  ," +
                "_DispatchBox INT  ," +
                "_LoyaltyPnts INT  ," +

                "_SplitCode INT  ," +
                "_SplitQty INT  ," +
                "_SplitUnits INT  ," +
                "_SplitPriceExcl  FLOAT   ," +
                "_SplitPriceIncl  FLOAT   ," +

                "COLUMN_DispatchID  INT   ," +
                "COLUMN_SizeItem  VARCHAR(1)   ," +
                "COLUMN_SizeCode  VARCHAR(20)   ," +
                "COLUMN_LineNotes  VARCHAR(4048)   ," +
                "_DispatchItem  VARCHAR(1)   ," +
                "COLUMN_DelMthd  VARCHAR(20)   ," +
                "_PickQty  FLOAT   ," +
                "_PickBox INT  " + ");");


        // _ORDERNO is INT here and also INT in PurOrdHdr, so matching the two compares numbers.
        // Quantities come in plain and Link-prefixed sets, such as _RECVQTY with _LinkRecvQty and
        // _BALQTY with _LinkBalQty, all FLOAT, and the schema does not tie any of them together.
        // _VATINDICATOR and _FREESTOCKIND are single-character text. _DTODATE and _DTOTIME carry
        // advisory sizes of 10 and 8.
        db.execSQL("create table if not exists PurOrdDet(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_ORDERNO INT  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_SUBACCOUNT VARCHAR(20)  ," +
                "_TRANDATE VARCHAR(20)  ," +
                "_VATINDICATOR VARCHAR(1)  ," +
                "_BARCODE VARCHAR(25)  ," +
                "_STOCKCODE VARCHAR(25)  ," +
                "_LINKCODE VARCHAR(25)  ," +
                "_LINENO INT  ," +
                "_DESCRIPTION1 VARCHAR(50)  ," +
                "_DESCRIPTION2 VARCHAR(50)  ," +
                "_QUANTITY FLOAT ," +
                "_FREEQTY FLOAT ," +
                "_RECVQTY FLOAT ," +
                "_BALQTY FLOAT ," +

                "_PRICE FLOAT  ," +
                "_PRICEEXCL FLOAT  ," +
                "_PRICEINCL FLOAT ," +
                "_DISCOUNT FLOAT  ," +
                "_LINEVAT FLOAT  ," +
                "_LINETOTALEXCL FLOAT  ," +
                "_LINETOTALINCL FLOAT  ," +
                "_LINKQTY FLOAT  ," +
                "_VATCODE VARCHAR(50) ," +
                "_VATRATE FLOAT ," +
                "_FREESTOCKIND VARCHAR(1)  ," +

                "_AVGCOSTEXCL FLOAT  ," +
                "_AVGCOSTINCL FLOAT ," +
                "_GRVQUANTITY FLOAT  ," +
                "_GRVCOSTEXCL FLOAT  ," +
                "_GRVCOSTINCL FLOAT  ," +

                "_TOTALUNITS FLOAT  ," +
                "_TOTALCASES FLOAT  ," +
                "_TOTALPALETTES FLOAT  ," +
                "_TOTALWEIGHT FLOAT  ," +
                "_DIMENSIONS FLOAT  ," +

                "_WH VARCHAR(50)  ," +
                "_SUPPCODE VARCHAR(50)  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(8)  ," +
                "_DTOUSER VARCHAR(10)  ," +
                "_DTOMACID VARCHAR(20)  ," +

                "_UNITS INT  ," +
                "_WEIGHT  FLOAT  ," +
                "_SERIALTRACK VARCHAR(50)  ," +

                "_SUGGEXCL  FLOAT  ," +
                "_SUGGINCL  FLOAT  ," +
                "_SELLEXCL  FLOAT  ," +
                "_SELLINCL  FLOAT  ," +

                "_BALANCEQTY  FLOAT  ," +
                "_RECFREEQTY  FLOAT  ," +
                "_BALFREEQTY  FLOAT  ," +

                "_LinkFreeQty  FLOAT  ," +
                "_LinkRecvQty  FLOAT  ," +
                "_LinkBalQty  FLOAT  ," +
                "_LinkRecvFreeQty  FLOAT  ," +
                "_LinkBalFreeQty  FLOAT  ," +

                "_DocClaimExcl  FLOAT  ," +
                "_DocClaimIncl  FLOAT  ," +
                "_LineClaimExcl  FLOAT  ," +
                "_LineClaimIncl  FLOAT  ," +

                "_ScanQty  FLOAT  ," +
                "_ScanLinkQty  FLOAT  ," +

                "_ONHAND  FLOAT  ," +
                "_MinQty  FLOAT  ," +
                "_MAXQTY  FLOAT  ," +
                "_BackOrders  FLOAT  " + ");CREATE INDEX idx_PurOrdDet1 ON PurOrdDet (_co,_branch,_STOCKCODE,_ORDERNO);" +
                "CREATE INDEX idx_PurOrdDet2 ON PurOrdDet (_co,_branch,_STOCKCODE,_LINKCODE);" +
                "CREATE INDEX idx_PurOrdDet3 ON PurOrdDet (_co,_branch,_ORDERNO);");


        // This table holds both _docno as text and _ORDERNO as an integer. Comparing _ORDERNO with
        // a bound text argument such as '123' still matches 123, because the column's INTEGER
        // affinity converts the argument first. _GRVNO is INT here but text in the GRV tables;
        // comparing the two converts the text side, so '17' matches 17. _APPROCEDUSER and
        // _ApprovedUser are separate columns.
        db.execSQL("create table if not exists PurOrdHdr(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(10)  ," +
                "_ORDERNO INT  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_SUBACCOUNT VARCHAR(20)  ," +
                "_DELIVERYDATE VARCHAR(25)  ," +
                "_name VARCHAR(25)  ," +
                "_ADDRESS1 VARCHAR(50)  ," +
                "_ADDRESS2 VARCHAR(50)  ," +
                "_ADDRESS3 VARCHAR(50)  ," +
                "_ADDRESS4 VARCHAR(50)  ," +
                "_POSTALCODE VARCHAR(50)  ," +
                "_CONTACT VARCHAR(50)  ," +
                "_TELEPHONE VARCHAR(50)  ," +
                "_FAX VARCHAR(50)  ," +
                "_REFERENCE VARCHAR(50)  ," +
                "_VATINDICATOR VARCHAR(50)  ," +
                "_DOCDISCOUNT FLOAT  ," +
                "_TOTALVAT FLOAT  ," +
                "_TOTALEXCL FLOAT  ," +
                "_TOTALINCL FLOAT  ," +
                "_TOTALTAXABLE FLOAT  ," +
                "_TOTALEXEMPT FLOAT  ," +
                "_TOTALCOSTEXCL FLOAT  ," +
                "_TOTALCOSTINCL FLOAT   ," +

                "_TOTALCASES FLOAT    ," +
                "_TOTALWEIGHT FLOAT    ," +
                "_TOTALPALLETTES FLOAT    ," +
                "_SUGGORDEXCL FLOAT    ," +
                "_SUGGORDINCL FLOAT    ," +
                "_TOTALDISCOUNT FLOAT    ," +


                "_WH VARCHAR(50)  ," +
                "_NOTES VARCHAR(250)  ," +

                "_DTODATE VARCHAR(50)  ," +
                "_DTOTIME VARCHAR(50)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  ," +
                "_PAYMENTDATE VARCHAR(50)  ," +
                "_DETAILLINES INT   ," +
                "_STATUS VARCHAR(50)  ," +
                "_BASETYPE VARCHAR(50)  ," +
                "_BASEREF VARCHAR(50)  ," +
                "_VERSION VARCHAR(50)  ," +
                "_InUse VARCHAR(50)  ," +

                "_ORDERDATE VARCHAR(20)  ," +
                "_DELIVERYTIME VARCHAR(25)  ," +
                "_BUYER VARCHAR(50)  ," +
                "_TERMCODE VARCHAR(50)  ," +
                "_ORDCARDNO INT  ," +
                "_GRVNO INT  ," +
                "_TOTALDIMENSION FLOAT    ," +

                "_COMMMETHOD VARCHAR(50)  ," +
                "_APPROVED VARCHAR(50)  ," +
                "_APPROVEDATE VARCHAR(50)  ," +
                "_APPROCEDUSER VARCHAR(50)  ," +
                "_DUEOVERRIDE VARCHAR(50)  ," +
                "_EXTENDEDTERMS VARCHAR(50)  ," +
                "_EXTENDEDDAYS INT  ," +
                "_EXTENDEDDATE VARCHAR(50)  ," +

                "_DESTCO VARCHAR(50)  ," +
                "_DESTBRANCH VARCHAR(50)  ," +
                "_DEBACCOUNT VARCHAR(50)  ," +
                "_INDICATORS VARCHAR(50)  ," +
                "_SUPPACC VARCHAR(50)  ," +
                "_ApprovedUser VARCHAR(50)  ," +

                "_DocTallyExcl  FLOAT  ," +
                "_DocTallyIncl FLOAT  " + ");" +
                "CREATE INDEX idx_PurOrdHdr1 ON PurOrdHdr (_co,_branch,_docno,_ORDERNO);" +
                "CREATE INDEX idx_PurOrdHdr2 ON PurOrdHdr (_co,_branch,_ORDERNO);" +
                "CREATE INDEX idx_PurOrdHdr3 ON PurOrdHdr (_co,_branch,_docno);");


        // Neither _STOCKCODE, _LINKCODE nor _BARCODE is declared unique, so lookups can return
        // several rows per code. This is one of the two tables onUpgrade drops. Each version
        // increase therefore brings it back empty, and a change to its columns reaches upgraded
        // devices as well as new ones. The one-letter flags such as _SaleItem and _KitFunction are
        // text, and a flag bound as 1 is stored as '1'. _QtyDecimal, _CostDecimal and _SellDecimal
        // are INT.
        db.execSQL("create table if not exists my_stock(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_STOCKTYPE VARCHAR(1) ," +
                "_STOCKCODE VARCHAR(25) ," +
                "_LINKCODE VARCHAR(25) ," +
                "_BARCODE VARCHAR(25) ,"+
                "_DESCRIPTION1 VARCHAR(50)  null,"+
                "_DESCRIPTION2 VARCHAR(50)  null,"+

                "_VATCODE VARCHAR(2) ,"+ //Code to show which VAT Rate
                "_VATRATE float ,"+      //VAT Rate
                "_CUSTOM_VATRATE float ,"+ //Used to force a custom VAT rate
                "_UNITS int ,"+
                "_PACKSIZE VARCHAR(20) ,"+
                "_SINGLES int ,"+


                "_DeptCode VARCHAR(10) ,"+
                "_SUPPCODE VARCHAR(50) ,"+
                "_Variant VARCHAR(10) ,"+
                "_SubDept VARCHAR(20) ,"+
                "_WEIGHT float ,"+
                "_Supplier VARCHAR(20)  ,"+

                "_Category1 VARCHAR(20) ,"+
                "_Category2 VARCHAR(20) ,"+
                "_Category3 VARCHAR(20) ,"+
                "_Category4 VARCHAR(20) ,"+

                "_LinkedSerial VARCHAR(10) ,"+
                "_SERIALTRACK VARCHAR(10),"+


                "_QtyDecimal int ,"+
                "_CostDecimal int ,"+
                "_SellDecimal int ,"+


                "_COSTEXCL float  ," +
                "_COSTINCL float  ," +
                "_AVGCOSTEXCL float  ," +
                "_AVGCOSTINCL float  ," +
                "_BUYCOSTEXCL float  ," +
                "_BUYCOSTINCL float  ," +
                "_REBATEAvgExcl float ," +
                "_REBATELASTEXCL float  ," +

                "_PackCase INT ," +
                "_CasePall INT ," +
                "_ItemLength float ," +
                "_ItemBreadth float ," +
                "_ItemHeight float ," +

                "_KitFunction  VARCHAR(1)  ," +
                "_SeasonCode  VARCHAR(10)  ," +
                "_ChangeSelling  VARCHAR(1)  ," +
                "_ScaleType  VARCHAR(1)  ," +
                "_ScaleItem  VARCHAR(1)  ," +
                "_TILESIZE  VARCHAR(1)  ," +
                "_TILEGRADE  VARCHAR(1)  ," +
                "_Binlocation  VARCHAR(20)  ," +
                "_PurchaseItem  VARCHAR(1)  ," +
                "_SaleItem  VARCHAR(1)  ," +
                "_InventoryItem  VARCHAR(1)  ," +
                "_PrintLabel  VARCHAR(1)  ," +
                "_SCTemplate  VARCHAR(10)  ," +
                "_Food  VARCHAR(20)  ," +
                "_Descriptions  VARCHAR(160)  ," +
                "_KVI  VARCHAR(1)  ," +
                "_DivertCode  VARCHAR(25)  ," +
                "_STATUS  VARCHAR(10)  ," +
                "_Manufacturer  VARCHAR(50)  ," +
                "_ForeignBuyCost  FLOAT  ," +
                "_ForeignCCY  VARCHAR(3)  ," +
                "_GLSalesAcc  VARCHAR(10)  ," +
                "_GLExpenseAcc  VARCHAR(10)  ," +
                "_KitPrint  VARCHAR(1)  ," +
                "_KitBuildPer  INT  ," +
                "_TDSS  VARCHAR(1)  ," +
                "_SellBelowCost  VARCHAR(1)  ," +
                "_Description3  VARCHAR(50)  ," +
                "_DefaultGP  FLOAT  ," +
                "_AllowReturns  VARCHAR(1)  ," +
                "_KitCostDesc1  VARCHAR(50)  ," +
                "_KitCostDesc2  VARCHAR(50)  ," +
                "_KitCostDesc3  VARCHAR(50)  ," +
                "_KitCost1  FLOAT  ," +
                "_KitCost2  FLOAT  ," +
                "_KitCost3  FLOAT  ," +
                "_KitWastePerc  FLOAT  ," +
                "_BinlocMax  FLOAT  ," +
                "_BinlocRate FLOAT ," +
                "_GLPostGroup  VARCHAR(10)  ," +
                "_AvgSalesQty  FLOAT  ," +
                "_ScalePrice  VARCHAR(1)  ," +
                "_KitWeightTol  FLOAT  ," +
                "_FabricItem  VARCHAR(1)  ," +
                "_TileItem  VARCHAR(1)  ," +
                "COLUMN_SizeItem  VARCHAR(1)  ," +
                "_WeightedItem  VARCHAR(1)  ," +
                "_BestBeforeCode  VARCHAR(10)  ," +
                "_PalletItem  VARCHAR(1)  ," +
                "_SplitCodeItem  VARCHAR(1)  ," +
                "_TareWeight  VARCHAR(1)  ," +
                "_UNIPin  VARCHAR(1)  ," +
                "_KitCostFactor  VARCHAR(1)  ," +
                "_SellByDays  VARCHAR(1)  ," +
                "_DispatchItem  VARCHAR(1)  ," +
                "_DispatchWH  VARCHAR(10)  ," +
                "_ReportingItem  VARCHAR(1)  ," +
                "_DCItem  VARCHAR(1)  ," +
                "_CustomsGroup  VARCHAR(10)  ," +
                "_CustomsRate  FLOAT  ," +
                "_PRICEEXCL  FLOAT  ," +
                "_PRICEINCL  FLOAT  ," +
                "_DefaultWH  VARCHAR(10)  ," +
                "_ReOrderType  VARCHAR(1)  ," +
                "_MiscGP float ," +
                "_SQMBOX float  " + ");"+
                "CREATE INDEX idx_my_stock ON my_stock (_STOCKCODE,_LINKCODE,_BARCODE,_co,_branch);" +
                "CREATE INDEX idx_my_stock1 ON my_stock (_STOCKCODE,_LINKCODE,_BARCODE);" +
                "CREATE INDEX idx_my_stock4 ON my_stock (_co,_branch,_STOCKCODE,_LINKCODE,_BARCODE);" +
                "CREATE INDEX idx_my_stock3 ON my_stock (_co,_branch);" +
                "CREATE INDEX idx_my_stock2 ON my_stock (_STOCKCODE,_LINKCODE);");


        // Nothing prevents one _BARCODE from being linked to several _STOCKCODE/_LINKCODE pairs,
        // or from repeating for one pair, so a barcode lookup may return more than one row. Unlike
        // my_stock, onUpgrade keeps this table. Its rows survive a version increase even though
        // the product rows they name are dropped.
        db.execSQL("create table if not exists my_barcodes(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_STOCKCODE VARCHAR(25) ," +
                "_LINKCODE VARCHAR(25) ," +
                "_BARCODE VARCHAR(25) ,"+
                "_DESCRIPTION1 VARCHAR(50) " + ");" +
                "CREATE INDEX idx_my_barcodes ON my_barcodes (_STOCKCODE,_LINKCODE,_BARCODE,_co,_branch);" +
                "CREATE INDEX idx_my_barcodes1 ON my_barcodes (_STOCKCODE,_LINKCODE,_BARCODE);" +
                "CREATE INDEX idx_my_barcodes2 ON my_barcodes (_BARCODE);");


        // _PAGENO, _BATCHNO and _LOCALNUMBER are text. ORDER BY _PAGENO puts '10' before '2'. A
        // filter _PAGENO = 2 still matches '2', because the column's TEXT affinity converts the
        // bare number before comparing. _CounterID is the only integer column besides _recid.
        db.execSQL("create table if not exists SSTAKEPAGE(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_LOCALNUMBER VARCHAR(10) ,"+
                "_BATCHNO VARCHAR(10) ,"+
                "_PAGENO VARCHAR(10) ,"+

                "_DTODATE VARCHAR(10) ,"+
                "_DTOTIME VARCHAR(10) ,"+
                "_CounterID INTEGER  " + ");" +
                "CREATE INDEX idx_SSTAKEPAGE ON SSTAKEPAGE (_BATCHNO,_CounterID,_PAGENO,_co,_branch);" +
                "CREATE INDEX idx_SSTAKEPAGE4 ON SSTAKEPAGE (_LOCALNUMBER,_CounterID,_PAGENO,_co,_branch);" +
                "CREATE INDEX idx_SSTAKEPAGE1 ON SSTAKEPAGE (_co,_branch,_BATCHNO);" +
                "CREATE INDEX idx_SSTAKEPAGE3 ON SSTAKEPAGE (_co,_branch,_LOCALNUMBER);" +
                "CREATE INDEX idx_SSTAKEPAGE2 ON SSTAKEPAGE (_LOCALNUMBER);");

        // _STATUS and _ExtractSelection are single-character text. Neither _BATCHNO nor
        // _LOCALNUMBER is declared unique, alone or with _co and _branch. Several rows, one for
        // each _CounterID or _CounterName, can therefore exist for the same batch, and a reader
        // expecting one header must filter by counter as well.
        db.execSQL("create table if not exists SSTAKEHeader(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_BATCHNO VARCHAR(10) ,"+
                "_LOCALNUMBER VARCHAR(10) ,"+
                "_ExtractSelection VARCHAR(1) ,"+
                "_STATUS VARCHAR(1) ,"+
                "_CounterID INTEGER ,"+
                "_DTODATE VARCHAR(10) ,"+
                "_DTOTIME VARCHAR(10) ,"+
                "_CounterName VARCHAR(50) " + ");" +
                "CREATE INDEX idx_SSTAKEHeader ON SSTAKEHeader (_BATCHNO,_CounterID,_CounterName,_co,_branch);" +
                "CREATE INDEX idx_SSTAKEHeader4 ON SSTAKEHeader (_LOCALNUMBER,_CounterID,_CounterName,_co,_branch);" +
                "CREATE INDEX idx_SSTAKEHeader1 ON SSTAKEHeader (_co,_branch,_BATCHNO);" +
                "CREATE INDEX idx_SSTAKEHeader3 ON SSTAKEHeader (_co,_branch,_LOCALNUMBER);" +
                "CREATE INDEX idx_SSTAKEHeader2 ON SSTAKEHeader (_BATCHNO);");



        // _STOCKCODE and _LINKCODE are VARCHAR(10) here but VARCHAR(25) in my_stock. The sizes are
        // not enforced, so codes of any length are kept and still compare equal across the tables.
        // _QUANTITY, _COSTINCL and _COSTEXCL are FLOAT, and _UNITS and _CounterID are INTEGER.
        // Nothing makes a stock code unique within a page, so repeated counts of one item are
        // separate rows.
        db.execSQL("create table if not exists SSTAKECount(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_LOCALNUMBER VARCHAR(10) ,"+
                "_BATCHNO VARCHAR(10) ,"+
                "_STOCKCODE VARCHAR(10) ,"+
                "_LINKCODE VARCHAR(10) ,"+
                "_BARCODE VARCHAR(50) ,"+
                "_DESCRIPTION1 VARCHAR(50) ,"+
                "_PACKSIZE VARCHAR(50) ,"+
                "_STOCKTYPE VARCHAR(1) ,"+
                "_UNITS INTEGER ,"+
                "_PAGENO VARCHAR(10) ,"+
                "_QUANTITY FLOAT ,"+
                "_COSTINCL FLOAT ,"+
                "_COSTEXCL FLOAT ,"+

                "_DTODATE VARCHAR(10) ,"+
                "_DTOTIME VARCHAR(10) ,"+
                "_CounterID INTEGER " + ");" +
                "CREATE INDEX idx_SSTAKECount ON SSTAKECount (_BATCHNO,_CounterID,_PAGENO,_co,_branch);" +
                "CREATE INDEX idx_SSTAKECount1 ON SSTAKECount (_co,_branch,_BATCHNO,_PAGENO);" +
                "CREATE INDEX idx_SSTAKECount2 ON SSTAKECount (_LOCALNUMBER);"

        );



        // This table holds _STOCKTYPE, _STOCKCODE and _DESCRIPTION1 against _BATCHNO or
        // _LOCALNUMBER, with _co and _branch. Every column besides _recid is text, and none
        // carries a quantity or a cost. Nothing prevents the same stock code from appearing twice
        // for one batch.
        db.execSQL("create table if not exists SSTAKESUMMARY(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_LOCALNUMBER VARCHAR(10) ,"+
                "_BATCHNO VARCHAR(10) ,"+
                "_STOCKTYPE VARCHAR(1) ,"+
                "_STOCKCODE VARCHAR(10) ,"+
                "_DTODATE VARCHAR(10) ,"+
                "_DTOTIME VARCHAR(10) ,"+
                "_DESCRIPTION1 VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SSTAKESUMMARY ON SSTAKESUMMARY (_BATCHNO,_STOCKCODE,_co,_branch);" +
                "CREATE INDEX idx_SSTAKESUMMARY4 ON SSTAKESUMMARY (_LOCALNUMBER,_STOCKCODE,_co,_branch);" +
                "CREATE INDEX idx_SSTAKESUMMARY1 ON SSTAKESUMMARY (_co,_branch,_LOCALNUMBER);" +
                "CREATE INDEX idx_SSTAKESUMMARY2 ON SSTAKESUMMARY (_co,_branch,_BATCHNO);" +
                "CREATE INDEX idx_SSTAKESUMMARY3 ON SSTAKESUMMARY (_LOCALNUMBER);");


        // _accessNO has INTEGER affinity, so an option number bound as '12' is stored as 12 and
        // sorts numerically. _accessOption is free text with an advisory size of 100. No
        // combination of _accessNO, _modcode, _co and _branch is declared unique, so duplicate
        // grants can coexist.
        db.execSQL("create table if not exists SysAccess(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_accessNO INTEGER ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_modcode VARCHAR(10)  ," +
                "_accessOption VARCHAR(100) " + ");CREATE INDEX idx_SysAccess ON SysAccess (_modcode,_accessNO,_co,_branch);" +
                "CREATE INDEX idx_SysAccess1 ON SysAccess (_co,_branch,_modcode);" +
                "CREATE INDEX idx_SysAccess2 ON SysAccess (_accessNO);");


        // _paramValue is text, so every parameter reads back as a string. A numeric test compares
        // text: with '15' stored, _paramValue > 9 is false, because the literal is turned into '9'
        // and '15' sorts before '9'. Casting, as in CAST(_paramValue AS REAL) > 9, gives the
        // numeric answer. _paramNO is INTEGER and is not unique per _modcode, _co and _branch.
        db.execSQL("create table if not exists SysParam(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_paramNO INTEGER ,"+
                "_modcode VARCHAR(10) ,"+
                "_paramValue VARCHAR(100)  " + ");" +
                "CREATE INDEX idx_SysParam ON SysParam (_modcode,_paramNO,_co,_branch);" +
                "CREATE INDEX idx_SysParam1 ON SysParam (_co,_branch,_modcode);" +
                "CREATE INDEX idx_SysParam2 ON SysParam (_paramNO);");


        // The columns match SysParam exactly in name, type and order, so a query written for one
        // runs on the other with only the table name changed. The same text-comparison rule
        // applies to _paramValue: stored values compare as strings unless they are cast.
        db.execSQL("create table if not exists AppParam(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_paramNO INTEGER ,"+
                "_modcode VARCHAR(10) ,"+
                "_paramValue VARCHAR(100)  " + ");" +
                "CREATE INDEX idx_AppParam ON AppParam (_modcode,_paramNO,_co,_branch);" +
                "CREATE INDEX idx_AppParam1 ON AppParam (_co,_branch,_modcode);" +
                "CREATE INDEX idx_AppParam2 ON AppParam (_paramNO);");


        // The row has five FLOAT slots, _VALUE1 to _VALUE5, and five text slots, _TEXT1 to _TEXT5,
        // with an advisory size of 255. They sit alongside _modcode, _TXTP, _ACTION and _STATUS,
        // and the schema gives the slots no fixed meaning. _DTO is a single text column, unlike
        // tables that split the stamp into _DTODATE and _DTOTIME. No column has a default, so
        // slots left out of an insert are NULL.
        db.execSQL("create table if not exists RUN_HISTORY(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_modcode VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_STOCKCODE VARCHAR(10)  ," +
                "_LINKCODE VARCHAR(10)  ," +
                "_DESCRIPTION1 VARCHAR(50)  ," +
                "_DESCRIPTION2 VARCHAR(50)  ," +
                "_ACCOUNT VARCHAR(10)  ," +
                "_PRICECODE VARCHAR(10)  ," +
                "_STATUS VARCHAR(10)  ," +
                "_ACTION VARCHAR(10)  ," +
                "_VALUE1 FLOAT  ," +
                "_VALUE2 FLOAT  ," +
                "_VALUE3 FLOAT  ," +
                "_VALUE4 FLOAT ," +
                "_VALUE5 FLOAT ," +
                "_TEXT1 VARCHAR(255)  ," +
                "_TEXT2 VARCHAR(255)  ," +
                "_TEXT3 VARCHAR(255)  ," +
                "_TEXT4 VARCHAR(255)  ," +
                "_TEXT5 VARCHAR(255)  ," +
                "_DTOUSER VARCHAR(10)  ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_RUN_HISTORY ON RUN_HISTORY (_modcode,_TXTP,_co,_branch);" +
                "CREATE INDEX idx_RUN_HISTORY1 ON RUN_HISTORY (_co,_branch,_modcode);" +
                "CREATE INDEX idx_RUN_HISTORY3 ON RUN_HISTORY (_co,_branch,_STOCKCODE,_LINKCODE);" +
                "CREATE INDEX idx_RUN_HISTORY4 ON RUN_HISTORY (_co,_branch,_STATUS);" +
                "CREATE INDEX idx_RUN_HISTORY2 ON RUN_HISTORY (_ACTION);");


        // _GRVNO is text here, while PurOrdHdr stores _GRVNO as INT. Comparing the two converts
        // this side, so '17' matches 17, but '0017' also matches, because the leading zeros
        // disappear in the conversion. Received, invoiced and ordered figures each get quantity,
        // price and discount columns, all FLOAT. The names with the COLUMN_ prefix are literal.
        db.execSQL("create table if not exists STK_GRV_DET(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_GRVNO VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_STOCKCODE VARCHAR(10)  ," +
                "_LINKCODE VARCHAR(10)  ," +
                "_STOCKTYPE VARCHAR(10)  ," +
                "_BARCODE VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_DESCRIPTION1 VARCHAR(50)  ," +
                "_DESCRIPTION2 VARCHAR(50)  ," +
                "_RECVQTY FLOAT  ," +
                "COLUMN_RECVFREEQTY FLOAT  ," +
                "COLUMN_RECVPRICE FLOAT  ," +
                "COLUMN_RECVDISCOUNT FLOAT  ," +
                "COLUMN_INVQTY FLOAT  ," +
                "_ORDQTY FLOAT  ," +
                "_INVPRICE FLOAT  ," +
                "_ORDPRICE FLOAT  ," +
                "_INVDISCOUNT FLOAT  ," +
                "_ORDDISCOUNT FLOAT  ," +
                "_WEIGHT FLOAT  ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_STK_GRV_DET ON STK_GRV_DET (_GRVNO,_TXTP,_co,_branch);" +
                "CREATE INDEX idx_STK_GRV_DET3 ON STK_GRV_DET (_co,_branch,_STOCKCODE,_LINKCODE);" +
                "CREATE INDEX idx_STK_GRV_DET2 ON STK_GRV_DET (_GRVNO);");

        // The table mixes underscore names, COLUMN_-prefixed names and GRVReturnsExcl, which has
        // neither. SQL must use each spelling exactly as written, though letter case may differ.
        // _STATUS is single-character text, and _ORDERNO, _DETAILLINES and _AP are INT. Dates such
        // as _DOCDate, COLUMN_INVDATE and COLUMN_DUEDATE are text, so comparing or sorting them
        // gives date order only for a fixed-width, year-first format.
        db.execSQL("create table if not exists STK_GRV_HEAD(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_docno VARCHAR(10)  ," +
                "_GRVNO VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +

                "_DOCDate VARCHAR(10)  ," +
                "_ACCOUNT VARCHAR(10)  ," +
                "_SUBACCOUNT VARCHAR(10)  ," +
                "_TXTP VARCHAR(10)  ," +
                "_DOCTYPE VARCHAR(10)  ," +

                "_DOCREFERENCE VARCHAR(100)  ," +
                "_DOCTOTALINCL FLOAT ," +
                "_DOCTOTALEXCL FLOAT ," +
                "_DOCTAX FLOAT ," +
                "_GRVTOTALEXCL FLOAT ," +
                "_GRVTOTALINCL FLOAT ," +
                "_GRVTAX FLOAT ," +
                "_GRVDISCOUNT FLOAT ," +
                "_Rate FLOAT ," +
                "_INVTOTA FLOAT ," +
                "_INVTAX FLOAT ," +
                "_GRVTallyExcl FLOAT ," +
                "_GRVTallyIncl FLOAT ," +
                "GRVReturnsExcl FLOAT ," +
                "COLUMN_GRVReturnsVAT FLOAT ," +
                "COLUMN_Tonnage FLOAT ," +
                "COLUMN_TonnageRebExcl FLOAT ," +
                "COLUMN_TonnageRebIncl FLOAT ," +
                "COLUMN_InterCO VARCHAR(100)  ," +
                "COLUMN_FreeStockGRV VARCHAR(100)  ," +
                "_InUse VARCHAR(100)  ," +
                "_VERSION VARCHAR(100)  ," +
                "COLUMN_INVDATE VARCHAR(100)  ," +
                "COLUMN_DUEDATE VARCHAR(100)  ," +
                "COLUMN_POSTDATE VARCHAR(100)  ," +
                "_SAPDOCNO VARCHAR(100)  ," +
                "COLUMN_AUTHMACID VARCHAR(100)  ," +
                "COLUMN_AUTHTIME VARCHAR(100)  ," +
                "COLUMN_AUTHDATE VARCHAR(100)  ," +
                "COLUMN_AUTHUSER VARCHAR(100)  ," +
                "COLUMN_CREATEMACID VARCHAR(100)  ," +
                "COLUMN_CREATEUSER VARCHAR(100)  ," +
                "COLUMN_CREATETIME VARCHAR(100)  ," +
                "COLUMN_CREATEDATE VARCHAR(100)  ," +
                "COLUMN_GRVSTATUS VARCHAR(100)  ," +
                "COLUMN_TRUCKREGNO VARCHAR(100)  ," +
                "COLUMN_DRIVER VARCHAR(100)  ," +
                "_WH VARCHAR(100)  ," +
                "COLUMN_CURRENCY VARCHAR(100)  ," +
                "COLUMN_TAXINDICATOR VARCHAR(100)  ," +
                "COLUMN_CREDITORPOST VARCHAR(100)  ," +
                "COLUMN_GRVDATE VARCHAR(100)  ," +
                "_ORDERNO INT  ," +
                "_DETAILLINES INT  ," +
                "_AP INT  ," +
                "_STATUS VARCHAR(1)  ," +

                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_STK_GRV_HEAD ON STK_GRV_HEAD (_GRVNO,_TXTP,_co,_branch);" +
                "CREATE INDEX idx_STK_GRV_HEAD3 ON STK_GRV_HEAD (_co,_branch,_STATUS);" +
                "CREATE INDEX idx_STK_GRV_HEAD2 ON STK_GRV_HEAD (_GRVNO);");




        // Rows are identified by COLUMN_TechCode within _co and _branch, and the code is not
        // declared unique. _CellPhone uses the plain underscore form also used in DOCHeader, while
        // the other contact columns carry the COLUMN_ prefix. Queries must therefore use both
        // styles within this one table.
        db.execSQL("create table if not exists SVMTechMaster(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COLUMN_TechCode VARCHAR(10)  ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "COLUMN_TechName VARCHAR(100)  ," +
                "COLUMN_ShortName VARCHAR(20)  ," +
                "_CellPhone VARCHAR(20)  ," +
                "COLUMN_EMailAddy VARCHAR(100)  ," +
                "COLUMN_GenesisUserCode VARCHAR(100) " + ");" +
                "CREATE INDEX idx_SVMTechMaster ON SVMTechMaster (COLUMN_GenesisUserCode,_co,_branch);" +
                "CREATE INDEX idx_SVMTechMaster3 ON SVMTechMaster (_co,_branch,COLUMN_TechCode);" +
                "CREATE INDEX idx_SVMTechMaster2 ON SVMTechMaster (COLUMN_TechCode);");


        // Rows are looked up by COLUMN_AppID, COLUMN_SERVERCODE and _ACCOUNT, and none of these,
        // alone or together, is declared unique. COLUMN_PRI_DB_PORT is VARCHAR(5) text, so a port
        // reads back as a string such as '8080' and has to be parsed before use as a number. The
        // _DTO columns are text stamps.
        db.execSQL("create table if not exists Profiles(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COLUMN_AppID VARCHAR(10)  ," +
                "COLUMN_SERVERCODE VARCHAR(30)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "COLUMN_ServerProtocol VARCHAR(20)  ," +
                "COLUMN_CompanyName VARCHAR(100)  ," +
                "COLUMN_ServerHost VARCHAR(255)  ," +
                "COLUMN_PRI_DB_HOST VARCHAR(100)  ," +
                "COLUMN_PRI_DB_PORT VARCHAR(5)  ," +
                "COLUMN_PRI_DB_USER VARCHAR(100)  ," +
                "COLUMN_PRI_DB_PWD VARCHAR(100)  ," +
                "COLUMN_PRI_DB_NAME VARCHAR(100)  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(10)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_Profiles1 ON Profiles (COLUMN_AppID,COLUMN_SERVERCODE,_ACCOUNT);" +
                "CREATE INDEX idx_Profiles2 ON Profiles (COLUMN_AppID,COLUMN_SERVERCODE);");


        // Rows are keyed by _CodeType and _code, with a _STOCKCODE, a description and a pack size.
        // COLUMN_SizeItem and COLUMN_TILEITEM are single-character text flags, and _SQMBOX is
        // FLOAT. _DTODATE and _DTOTIME are declared VARCHAR(100) here, far wider than in most
        // tables, but the size is advisory either way.
        db.execSQL("create table if not exists TAKE_STOCK_FILE(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_CodeType VARCHAR(10)  ," +
                "_code VARCHAR(10)  ," +
                "COLUMN_SizeItem VARCHAR(1)  ," +
                "COLUMN_TILEITEM VARCHAR(1)  ," +
                "_STOCKCODE VARCHAR(20)  ," +
                "_SQMBOX FLOAT  ," +

                "_DESCRIPTION1 VARCHAR(100)  ," +
                "_DTODATE VARCHAR(100)  ," +
                "_DTOTIME VARCHAR(100)  ," +
                "_PACKSIZE VARCHAR(20) " + ");" +
                "CREATE INDEX idx_TAKE_STOCK_FILE ON TAKE_STOCK_FILE (_CodeType,_code,_DESCRIPTION1);" +
                "CREATE INDEX idx_TAKE_STOCK_FILE3 ON TAKE_STOCK_FILE (_CodeType,_code,COLUMN_TechCode);" +
                "CREATE INDEX idx_TAKE_STOCK_FILE4 ON TAKE_STOCK_FILE (_STOCKCODE);" +
                "CREATE INDEX idx_TAKE_STOCK_FILE2 ON TAKE_STOCK_FILE (_code);");

        // _parent is an INTEGER with no REFERENCES clause, so SQLite enforces nothing about what
        // it points to, and deleting any other row leaves these lines in place. _SQMBOX, _CASES
        // and COLUMN_Onhand2 are VARCHAR here although similar names are FLOAT elsewhere. A number
        // written to them is stored as text, so 2.5 becomes '2.5' and sorts by characters. _UNITS
        // is float here, while DOCDetails declares it INT.
        db.execSQL("create table if not exists STKDocDet(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_parent INTEGER ," +
                "_docno VARCHAR(20) ," +
                "_co VARCHAR(20)  ," +
                "_branch VARCHAR(20)  ," +
                "_TXTP VARCHAR(20)  ," +

                "_ONHAND float  ," +
                "_UNITS float  ," +
                "_WEIGHT float  ," +
                "_STOCKCODE VARCHAR(20)  ," +
                "_LINKCODE VARCHAR(20)  ," +

                "_STOCKTYPE VARCHAR(20)  ," +
                "_BARCODE VARCHAR(20)  ," +
                "_DESCRIPTION1 text  ," +
                "_DESCRIPTION2 text  ," +
                "_QUANTITY float  ," +

                "_COSTEXCL float  ," +
                "_COSTINCL float  ," +
                "_AVGCOSTEXCL float  ," +
                "_AVGCOSTINCL float  ," +
                "_VATRATE float  ," +

                "_SELLEXCL float  ," +
                "_SELLINCL float  ," +
                "COLUMN_EXCL float  ," +
                "COLUMN_INCL float  ," +
                "COLUMN_CAPTURE_QTY float  ," +

                "COLUMN_LineibtRebate float  ," +

                "COLUMN_ADJUST_TYPE VARCHAR(20)  ," +
                "COLUMN_CAPTURE_TYPE VARCHAR(20)  ," +
                "COLUMN_Virtualcard VARCHAR(20)  ," +

                "COLUMN_Onhand2 VARCHAR(20)  ," +


                "_SQMBOX VARCHAR(20)  ," +
                "_CASES VARCHAR(20)  ," +
                "COLUMN_TileBatchTrack VARCHAR(2)  ," +
                "COLUMN_SizeItem VARCHAR(2)  ," +
                "_REBAMNT float  ," +
                "_RebAvgAmnt float  ," +

                "_PRICE float  ," +
                "_TileItem VARCHAR(2)  ," +
                "_VATCODE VARCHAR(20)  ," +
                "_STATUS VARCHAR(20)  " + ");");


        // Each from/to branch and warehouse code has a matching _DESC column with an advisory size
        // of 20, so names are stored alongside codes. _AP is VARCHAR(20) here, unlike the INT _AP
        // in DOCHeader. Comparing the two still matches '3' with 3, because the integer side's
        // affinity converts the text. _NOTES has an advisory size of 2048, and every flag,
        // including COLUMN_StockTake, is text.
        db.execSQL("create table if not exists STKDocHdr(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_docno VARCHAR(20) ," +
                "_co VARCHAR(20)  ," +
                "_branch VARCHAR(20)  ," +   //Current branch
                "_TXTP VARCHAR(20)  ," +
                "COLUMN_REF VARCHAR(50)  ," +
                "_DETAILS VARCHAR(100)  ," +

                "COLUMN_FROM_BRANCH VARCHAR(20)  ," +
                "COLUMN_TO_BRANCH VARCHAR(20)  ," +
                "COLUMN_FROM_WH VARCHAR(20)  ," +
                "COLUMN_TO_WH VARCHAR(20)  ," +
                "COLUMN_TRANSDATE VARCHAR(20)  ," +

                "COLUMN_FROM_BRANCH_DESC VARCHAR(20)  ," +
                "COLUMN_TO_BRANCH_DESC VARCHAR(20)  ," +
                "COLUMN_FROM_WH_DESC VARCHAR(20)  ," +
                "COLUMN_TO_WH_DESC VARCHAR(20)  ," +

                "_SAPDOCNO VARCHAR(20)  ," +
                "COLUMN_PrintPrice VARCHAR(2)  ," +
                "COLUMN_PriceCat VARCHAR(2)  ," +
                "COLUMN_StockTake VARCHAR(2)  ," +
                "COLUMN_BaseTxTp VARCHAR(20)  ," +
                "COLUMN_BaseDoc VARCHAR(20)  ," +
                "COLUMN_AdjReason VARCHAR(20)  ," +
                "_BASEREF VARCHAR(20)  ," +
                "_AP VARCHAR(20)  ," +
                "_NOTES VARCHAR(2048)  ," +
                "_STATUS VARCHAR(20)  " + ");");

        // Rows carry _co, _branch, _TXTP and _docno, plus the integers COLUMN_DISPATCHNO,
        // COLUMN_DispatchID, _DispatchBox and _LINENO. _NOOFBOX and _UNITS are FLOAT here though
        // INT in DOCDetails. A 4 copied across therefore reads back as 4.0 from this table. No
        // CHECK relates _DISPATCHQTY, _DISPATCHBALANCE and COLUMN_INVQTY.
        db.execSQL("create table if not exists TAKE_DEBDISPDET(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(20)  ," +
                "_branch VARCHAR(20)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_name VARCHAR(100)  ," +
                "_TXTP VARCHAR(20)  ," +
                "_docno VARCHAR(20)  ," +
                "COLUMN_DISPATCHNO INT  ," +
                "COLUMN_DispatchID INT  ," +
                "_DispatchBox INT  ," +
                "_LINENO INT  ," +
                "_STOCKCODE VARCHAR(20)  ," +
                "_LINKCODE VARCHAR(20)  ," +
                "_DESCRIPTION1 VARCHAR(100)  ," +
                "_DESCRIPTION2 VARCHAR(100)  ," +
                "COLUMN_TILEITEM VARCHAR(20)  ," +
                "_SQMBOX FLOAT  ," +
                "_QUANTITY FLOAT  ," +
                "_WEIGHT FLOAT  ," +
                "_NOOFBOX FLOAT  ," +
                "_UNITS FLOAT  ," +
                "_WH VARCHAR(20)  ," +
                "COLUMN_INVQTY FLOAT  ," +
                "_DISPATCHQTY FLOAT  ," +
                "_DISPATCHBALANCE FLOAT  " + ");");

        // Display names COLUMN_BRNAME, COLUMN_CONAME and COLUMN_WHNAME are stored next to the
        // codes, so a row holds its own names without a join. COLUMN_DISPATCHNO and COLUMN_IBTNO
        // are INT here, while the DELTripSheet tables keep COLUMN_IBTNO as text. A comparison
        // across them converts the text side, so '12' matches 12. _PRINTCOUNT and _DETAILLINES are
        // INT.
        db.execSQL("create table if not exists TAKE_DEBDISPHDR(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(20)  ," +
                "_branch VARCHAR(20)  ," +
                "COLUMN_BRNAME VARCHAR(100)  ," +
                "COLUMN_CONAME VARCHAR(100)  ," +
                "COLUMN_WHNAME VARCHAR(100)  ," +
                "_ACCOUNT VARCHAR(20)  ," +
                "_name VARCHAR(100)  ," +
                "_TXTP VARCHAR(20)  ," +
                "_docno VARCHAR(20)  ," +
                "COLUMN_DOC_TRANSDATE VARCHAR(20)  ," +
                "COLUMN_DOC_TRANSTIME VARCHAR(20)  ," +
                "COLUMN_DOC_TILL_NO VARCHAR(20)  ," +
                "COLUMN_DOC_TILL_USER VARCHAR(20)  ," +
                "COLUMN_DISPATCHNO INT  ," +
                "COLUMN_DISPDATE VARCHAR(20)  ," +
                "COLUMN_DISPTIME VARCHAR(20)  ," +
                "_PRINTCOUNT INT  ," +
                "_ADDRESS1 VARCHAR(100)  ," +
                "_ADDRESS2 VARCHAR(100)  ," +
                "_ADDRESS3 VARCHAR(100)  ," +
                "_ADDRESS4 VARCHAR(100)  ," +
                "_POSTALCODE VARCHAR(20)  ," +
                "_NOTES VARCHAR(255)  ," +
                "_WH VARCHAR(20)  ," +
                "COLUMN_IBTNO INT  ," +
                "COLUMN_FROMBRANCH VARCHAR(20)  ," +
                "COLUMN_TOBRANCH VARCHAR(20)  ," +
                "_DTODATE VARCHAR(20)  ," +
                "_DTOTIME VARCHAR(20)  ," +
                "_DTOUSER VARCHAR(100)  ," +
                "_DTOMACID VARCHAR(100)  ," +
                "_DETAILLINES INT  ," +
                "COLUMN_AUTHUSER VARCHAR(100)  " + ");");


        // _FROMQTY and _TOQTY are FLOAT with no CHECK. Nothing stops _FROMQTY from exceeding
        // _TOQTY, or ranges for one _CPRNO and stock code from overlapping, so a reader may match
        // more than one row for a quantity. _branch is VARCHAR(25) here and 10 in most tables,
        // which is advisory in both. _ProductionDate is text, and _PAGENO, _DealRangeDays,
        // _LoyaltyPnts and _UNITS are INT.
        db.execSQL("create table if not exists SysContactDet(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_CPRNO VARCHAR(10) ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(25) ," +
                "_STOCKCODE VARCHAR(25) ," +
                "_LINKCODE VARCHAR(25) ," +
                "_DESCRIPTION1 VARCHAR(50) ," +
                "_FROMQTY FLOAT  ," +
                "_TOQTY FLOAT  ," +
                "_PRCODE VARCHAR(10)  ," +
                "_DISCOUNTPERC FLOAT  ," +

                "_PRICEINCL FLOAT  ," +
                "_PRICEEXCL FLOAT  ," +
                "_MAXQTY FLOAT  ," +
                "_FREESTOCKCODE VARCHAR(50)  ," +
                "_FREELINKCODE VARCHAR(50)  ," +
                "_FREEDESCRIPTION01 VARCHAR(50)  ," +
                "_FREEQTY FLOAT  ," +
                "_FREEPER FLOAT  ," +
                "_LASTCOSTEXCL FLOAT  ," +
                "_AVGCOSTEXCL FLOAT  ," +
                "_BUYCOSTEXCL FLOAT  ," +
                "_REBAMNT FLOAT  ," +
                "_SALESQTY FLOAT  ," +
                "_SALESEXCL FLOAT  ," +
                "_PAGENO INT  ," +
                "_SCALERANGE FLOAT  ," +
                "_MINBUY FLOAT  ," +

                "_SPOTNO FLOAT  ," +
                "_UNITS INT  ," +
                "_VATCODE VARCHAR(10)  ," +
                "_LastCostIncl FLOAT  ," +
                "_AVGCOSTINCL FLOAT  ," +
                "_BUYCOSTINCL FLOAT  ," +

                "_SalesCostExcl FLOAT  ," +
                "_SalesVAT FLOAT  ," +
                "_SalesIncl FLOAT  ," +
                "_SalesProfit FLOAT  ," +
                "_SalesRebate FLOAT  ," +

                "_ProductionDate  VARCHAR(10)  ," +
                "_DealRangeDays INT  ," +
                "_LoyaltyPnts INT  ," +
                "_PriceDiscount FLOAT  ," +
                "_VoucherDiscount FLOAT  ," +
                "_Scale VARCHAR(10)  ," +
                "_PriceRule VARCHAR(10)  ," +
                "COLUMN_CPRTYPE VARCHAR(10)  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(10)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysContactDet1 ON SysContactDet (_co, _branch,_CPRNO,_STOCKCODE,_LINKCODE);" +
                "CREATE INDEX idx_SysContactDet2 ON SysContactDet (_co, _branch,_CPRNO);" +

                "CREATE INDEX idx_SysContactDet3 ON SysContactDet (_co, _branch);");


        // The table has no _co or _branch column. Rows share only _VARIANTPROMO, an INT, and
        // _VARIANTCODE with SysVariantHdr, so matching a detail to one branch's header has to go
        // through _VARIANTPROMO. _STATUS is one character of text. _FROMQTY, _TOQTY, COLUMN_PERQTY
        // and the price columns are unconstrained FLOATs.
        db.execSQL("create table if not exists SysVariantDet(_recid INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_STATUS VARCHAR(1) ," +
                "_VARIANTPROMO INT  ," +
                "_VARIANTCODE VARCHAR(20)  ," +
                "_FROMQTY FLOAT ," +
                "_TOQTY FLOAT ," +
                "COLUMN_PERQTY FLOAT ," +
                "COLUMN_ORIGSELLEXCL FLOAT ," +
                "COLUMN_ORIGSELLINCL FLOAT ," +
                "_PRICEEXCL FLOAT ," +
                "_PRICEINCL FLOAT ," +
                "COLUMN_TOTAL_BUY_QTY FLOAT ); " +

                "CREATE INDEX idx_SysVariantDet1 ON SysVariantDet (_VARIANTPROMO, _VARIANTCODE);");


        // COLUMN_FROMDATE and COLUMN_TODATE are text. A range test such as COLUMN_FROMDATE <= ?
        // AND COLUMN_TODATE >= ? gives date order only when both sides use the same year-first,
        // fixed-width format. In a day-first form, an earlier month can compare greater than a
        // later one. _VARIANTPROMO is INT and is not unique per _co and _branch.
        db.execSQL("create table if not exists SysVariantHdr(_recid INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_STATUS VARCHAR(1) ," +
                "_VARIANTPROMO INT  ," +

                "COLUMN_DESCRIPTION VARCHAR(100)  ," +
                "COLUMN_VARPROMTYPE VARCHAR(100)   ," +
                "COLUMN_FROMDATE  VARCHAR(10) ," +
                "COLUMN_TODATE  VARCHAR(10) ," +


                "_DTODATE VARCHAR(10) ," +
                "_DTOTIME VARCHAR(10) ," +
                "_DTOUSER VARCHAR(10) ," +
                "_DTOMACID VARCHAR(100) ); " +

                "CREATE INDEX idx_SysVariantHdr1 ON SysVariantHdr (_co, _branch, _VARIANTPROMO, COLUMN_FROMDATE);");


        // COLUMN_COMBONO is text here and in SysComboPrices, so matching the two compares strings
        // with no conversion, and '07' does not equal '7'. Sell and cost values come as excl/incl
        // FLOAT pairs, plus a default sell pair. COLUMN_MAXCUST is INT. COLUMN_FROMDATE and
        // COLUMN_TODATE are text, with the same format caveat as other date columns.
        db.execSQL("create table if not exists SysComboHdr(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COLUMN_COMBONO VARCHAR(10) ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10) ," +

                "COLUMN_DESCRIPTION VARCHAR(50) ," +
                "_STATUS VARCHAR(1) ," +
                "COLUMN_FROMDATE VARCHAR(10) ," +
                "COLUMN_TODATE VARCHAR(10)  ," +

                "_SELLEXCL FLOAT  ," +
                "_SELLINCL FLOAT  ," +

                "_COSTEXCL FLOAT ," +
                "_COSTINCL FLOAT ," +

                "COLUMN_DEFSELLEXCL FLOAT ," +
                "COLUMN_DEFSELLINCL FLOAT  ," +

                "COLUMN_MAXCUST INT  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(10)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysComboHdr1 ON SysComboHdr (_co, _branch,COLUMN_COMBONO,COLUMN_FROMDATE);" +
                "CREATE INDEX idx_SysComboHdr2 ON SysComboHdr (_co, _branch,COLUMN_COMBONO);" +
                "CREATE INDEX idx_SysComboHdr3 ON SysComboHdr (_co, _branch);");



        // COLUMN_PERCOFTOTAL is an unconstrained FLOAT. The schema does not force the rows of one
        // COLUMN_COMBONO to add up to any figure. _STATUS has an advisory size of 10 here and 1 in
        // SysComboHdr. Unit, total and default sell values each come as excl/incl FLOAT pairs, and
        // _QUANTITY and COLUMN_GRIDQTY are FLOAT as well.
        db.execSQL("create table if not exists SysComboPrices(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COLUMN_COMBONO VARCHAR(10) ," +
                "_co VARCHAR(10)  ," +
                "_STATUS VARCHAR(10)  ," +
                "_branch VARCHAR(10) ," +
                "_STOCKCODE VARCHAR(10) ," +
                "_LINKCODE VARCHAR(10) ," +
                "_VARIANTCODE VARCHAR(10) ," +
                "COLUMN_DESCRIPTION VARCHAR(50)  ," +
                "_QUANTITY FLOAT  ," +
                "COLUMN_GRIDQTY FLOAT  ," +

                "_SELLEXCL FLOAT  ," +
                "_SELLINCL FLOAT  ," +

                "_COSTEXCL FLOAT ," +
                "_COSTINCL FLOAT ," +

                "COLUMN_TOTCOSTEXCL FLOAT ," +
                "COLUMN_TOTCOSTINCL FLOAT ," +

                "_TOTALEXCL FLOAT ," +
                "_TOTALINCL FLOAT ," +

                "COLUMN_DEFSELLEXCL FLOAT ," +
                "COLUMN_DEFSELLINCL FLOAT  ," +

                "COLUMN_PERCOFTOTAL FLOAT  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(10)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysComboPrices1 ON SysComboPrices (_co, _branch,COLUMN_COMBONO,_STOCKCODE,_LINKCODE,_VARIANTCODE);" +
                "CREATE INDEX idx_SysComboPrices2 ON SysComboPrices (_co, _branch,COLUMN_COMBONO);" +
                "CREATE INDEX idx_SysComboPrices3 ON SysComboPrices (_co, _branch);");


        // COLUMN_COSTPLUS, COLUMN_COSTPLUSF, COLUMN_SELLPLUS and COLUMN_SELLMINUS are FLOAT.
        // COLUMN_ALLOWPROMO and the two promo flags are text. DEBMASTER has the same names with
        // the same affinities, only different advisory sizes, so code that reads these adjustments
        // by column name works on either table. No combination of _CPRNO, _ACCOUNT and _PRICECODE
        // is declared unique.
        db.execSQL("create table if not exists SysContactSuppliers(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_CPRNO VARCHAR(10) ," +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(25) ," +
                "_ACCOUNT VARCHAR(25) ," +
                "_PRICECODE VARCHAR(25) ," +

                "COLUMN_COSTPLUS FLOAT ," +
                "COLUMN_COSTPLUSF FLOAT  ," +
                "COLUMN_SELLPLUS FLOAT  ," +
                "COLUMN_SELLMINUS FLOAT  ," +

                "COLUMN_ALLOWPROMO VARCHAR(10) ," +
                "COLUMN_EXCLUDEACC VARCHAR(10) ," +
                "COLUMN_EXCLUDETENDER VARCHAR(10)  ," +
                "COLUMN_SELLMINUSPROMO VARCHAR(10)  ," +
                "COLUMN_SELLPLUSPROMO VARCHAR(50)  ," +

                "_DISCOUNT FLOAT  ," +
                "COLUMN_FORCEPRICE VARCHAR(10)  ," +
                "_PriceRule VARCHAR(10)  ," +
                "COLUMN_CPRTYPE VARCHAR(10)  ," +

                "_DTODATE VARCHAR(10)  ," +
                "_DTOTIME VARCHAR(10)  ," +
                "_DTOUSER VARCHAR(50)  ," +
                "_DTOMACID VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysContactSuppliers1 ON SysContactSuppliers (_co, _branch,_CPRNO,_ACCOUNT,_PRICECODE);" +
                "CREATE INDEX idx_SysContactSuppliers2 ON SysContactSuppliers (_co, _branch,_CPRNO);" +

                "CREATE INDEX idx_SysContactSuppliers3 ON SysContactSuppliers (_co, _branch);");

        // The block from COLUMN_ProfitCalcCost through COLUMN_TENDERFORM4 matches SysUserGroup in
        // names, types and order. One piece of code can read tender permissions, tender types and
        // limits from either table by column name. The allow flags are single-character text, and
        // the limit columns are FLOAT, so a limit such as 500 reads back as 500.0. _usercode is
        // not declared unique.
        db.execSQL("create table if not exists SysUser(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_usercode VARCHAR(10) ," +
                "COLUMN_PWD VARCHAR(100)  ," +
                "_usergroup VARCHAR(10) ," +
                "_name VARCHAR(50)  ," +
                "_EMAIL VARCHAR(100)  ," +
                "_PHONE VARCHAR(50)  ," +
                "_STATUS VARCHAR(25) ," +
                "_SUPERVISOR VARCHAR(1)  ," +
                "COLUMN_UserID INTEGER  ," +

                "COLUMN_DEFCO VARCHAR(25) ," +
                "COLUMN_DEFBRANCH VARCHAR(25) ," +
                "COLUMN_DEFSALESREP VARCHAR(20) ," +
                "COLUMN_DEFACCOUNT VARCHAR(20)  ," +
                "COLUMN_DEFTILLNO VARCHAR(20)  ," +
                "COLUMN_SUPERCARDNO VARCHAR(20) ," +

                "COLUMN_ProfitCalcCost VARCHAR(1)  ," +
                "COLUMN_AllowViewCost VARCHAR(1)  ," +
                "COLUMN_AllowViewProfit VARCHAR(1)  ," +

                "COLUMN_ALLOWCASH VARCHAR(1)  ," +
                "COLUMN_ALLOWCHEQUES VARCHAR(1)   ," +
                "COLUMN_ALLOWCREDITCARDS VARCHAR(1)   ," +
                "COLUMN_ALLOWVOUCHERS VARCHAR(1)   ," +
                "COLUMN_ALLOWTRANSFERS VARCHAR(1)   ," +

                "COLUMN_ALLOWTENDERTYPE1 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE2 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE3 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE4 VARCHAR(1)  ," +

                "COLUMN_TENDERTYPE1 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE2 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE3 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE4 VARCHAR(2)  ," +

                "COLUMN_LIMITCASH FLOAT  ," +
                "COLUMN_LIMITCHEQUES FLOAT  ," +
                "COLUMN_LIMITCREDITCARDS FLOAT  ," +
                "COLUMN_LIMITVOUCHERS FLOAT  ," +
                "COLUMN_LIMITTRANSFERS FLOAT  ," +

                "COLUMN_LIMITTENDERTYPE1 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE2 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE3 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE4 FLOAT  ," +

                "COLUMN_DEFWH VARCHAR(10)  ," +

                "COLUMN_TENDERFORM1 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM2 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM3 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM4 VARCHAR(2)  ," +

                "_DTO VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysUser3 ON SysUser (_usercode);");






        // _AllowSaleGroup and _BlockSaleGroup exist only here, not in SysUser. _GroupType is free
        // text with an advisory size of 100. The schema does not decide whether a user's row or
        // the group's row wins when both set the same permission; that choice belongs to whatever
        // code reads them. _usergroup is not declared unique.
        db.execSQL("create table if not exists SysUserGroup(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_usergroup VARCHAR(10) ," +
                "_name VARCHAR(50)  ," +
                "_GroupType VARCHAR(100)  ," +

                "_AllowSaleGroup VARCHAR(1)  ," +
                "_BlockSaleGroup VARCHAR(1)  ," +

                "COLUMN_ProfitCalcCost VARCHAR(1)  ," +
                "COLUMN_AllowViewCost VARCHAR(1)  ," +
                "COLUMN_AllowViewProfit VARCHAR(1)  ," +

                "COLUMN_ALLOWCASH VARCHAR(1)  ," +
                "COLUMN_ALLOWCHEQUES VARCHAR(1)   ," +
                "COLUMN_ALLOWCREDITCARDS VARCHAR(1)   ," +
                "COLUMN_ALLOWVOUCHERS VARCHAR(1)   ," +
                "COLUMN_ALLOWTRANSFERS VARCHAR(1)   ," +

                "COLUMN_ALLOWTENDERTYPE1 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE2 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE3 VARCHAR(1)  ," +
                "COLUMN_ALLOWTENDERTYPE4 VARCHAR(1)  ," +

                "COLUMN_TENDERTYPE1 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE2 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE3 VARCHAR(2)  ," +
                "COLUMN_TENDERTYPE4 VARCHAR(2)  ," +

                "COLUMN_LIMITCASH FLOAT  ," +
                "COLUMN_LIMITCHEQUES FLOAT  ," +
                "COLUMN_LIMITCREDITCARDS FLOAT  ," +
                "COLUMN_LIMITVOUCHERS FLOAT  ," +
                "COLUMN_LIMITTRANSFERS FLOAT  ," +

                "COLUMN_LIMITTENDERTYPE1 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE2 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE3 FLOAT  ," +
                "COLUMN_LIMITTENDERTYPE4 FLOAT  ," +

                "COLUMN_DEFWH VARCHAR(10)  ," +

                "COLUMN_TENDERFORM1 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM2 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM3 VARCHAR(2)  ," +
                "COLUMN_TENDERFORM4 VARCHAR(2)  ," +

                "_DTO VARCHAR(50)  " + ");" +
                "CREATE INDEX idx_SysUserGroup3 ON SysUserGroup (_usergroup);");






        // COLUMN_POINTS has INTEGER affinity, which converts only without loss: 3.0 is stored as
        // 3, but 2.5 stays the REAL 2.5. _FROMQTY and _TOQTY are unconstrained FLOATs, so bands
        // for one COLUMN_REWARD_CODE and stock code can overlap. The table has no _co or _branch
        // column.
        db.execSQL("create table if not exists POSVIPRewardDet(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "COLUMN_REWARD_CODE VARCHAR(10) ," +
                "_STOCKCODE VARCHAR(10) ," +
                "_LINKCODE VARCHAR(10)  ," +
                "_DESCRIPTION1 VARCHAR(100)  ," +
                "_FROMQTY FLOAT  ," +
                "_TOQTY FLOAT  ," +
                "COLUMN_POINTS INT   " + ");" +
                "CREATE INDEX idx_POSVIPRewardDet ON POSVIPRewardDet (COLUMN_REWARD_CODE);" +
                "CREATE INDEX idx_POSVIPRewardDet1 ON POSVIPRewardDet (COLUMN_REWARD_CODE,_STOCKCODE,_LINKCODE);" +
                "CREATE INDEX idx_POSVIPRewardDet3 ON POSVIPRewardDet (_STOCKCODE,_LINKCODE);");





        // The table holds only a _GROUP code and a _name. _GROUP is not declared unique. Apart
        // from _recid, it is the only column MRJFormLink shares with this table. With the leading
        // underscore, _GROUP is an ordinary identifier and, unlike the bare keyword GROUP, needs
        // no quoting in SQL.
        db.execSQL("create table if not exists MRJFormGroup(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_GROUP VARCHAR(10) ," +
                "_name VARCHAR(50) " + ");" +
                "CREATE INDEX idx_MRJFormGroup ON MRJFormGroup (_GROUP);");


        // _LINENO is INTEGER, so ORDER BY _LINENO sorts numerically and puts 2 before 10 within a
        // group. _URL is text with an advisory size of 255, so longer values are stored intact. No
        // pairing of _GROUP with _LINENO is declared unique.
        db.execSQL("create table if not exists MRJFormLink(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_LINENO INTEGER ," +
                "_GROUP VARCHAR(10) ," +
                "_TITLE VARCHAR(50)  ," +
                "COLUMN_DESCRIPTION VARCHAR(100)  ," +
                "_URL VARCHAR(255)  " + ");" +
                "CREATE INDEX idx_MRJFormLink ON MRJFormLink (_GROUP);" +
                "CREATE INDEX idx_MRJFormLink1 ON MRJFormLink (_GROUP,_LINENO,_TITLE);" +
                "CREATE INDEX idx_MRJFormLink3 ON MRJFormLink (_GROUP,_LINENO);");






        // _PICKSLIPNO and _UNITS are INTEGER. _ORDQTY, _ALREADYPICKED, _ONHAND and _PickQty are
        // FLOAT with no CHECK, so nothing in the schema stops _PickQty from exceeding _ORDQTY
        // minus _ALREADYPICKED, or from going negative. _SERIALTRACK and _STOCKTYPE are text
        // flags.
        db.execSQL("create table if not exists TAKE_ORDPickSlipDet(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_ACCOUNT VARCHAR(10) ," +
                "_PICKSLIPNO INTEGER ," +
                "_UNITS INTEGER ," +
                "_TXTP VARCHAR(10) ," +
                "_docno VARCHAR(30) ," +
                "_STOCKTYPE VARCHAR(10) ," +
                "_SERIALTRACK VARCHAR(10) ," +
                "_Binlocation VARCHAR(20) ," +
                "_STOCKCODE VARCHAR(30) ," +
                "_LINKCODE VARCHAR(30) ," +
                "_DESCRIPTION1 VARCHAR(50) ," +
                "_DESCRIPTION2 VARCHAR(50) ," +
                "_ORDQTY FLOAT," +
                "_ALREADYPICKED FLOAT ," +
                "_ONHAND FLOAT ," +
                "_PickQty FLOAT " + ");" +

                "CREATE INDEX idx_TAKE_ORDPickSlipDet ON TAKE_ORDPickSlipDet (_co,_branch,_TXTP,_docno);" +
                "CREATE INDEX idx_TAKE_ORDPickSlipDet1 ON TAKE_ORDPickSlipDet (_co,_branch,_PICKSLIPNO);");


        // COLUMN_CREATEDATE and COLUMN_CREATETIME carry advisory sizes of 10 and 8. _CLOSEUSER,
        // _CLOSEDATE and _CLOSETIME have no default, so they stay NULL until an update writes
        // them, and a test such as _CLOSEDATE = '' does not match them. _PICKSLIPNO is INTEGER and
        // is not unique per _co and _branch.
        db.execSQL("create table if not exists TAKE_ORDPickSlipHdr(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_ACCOUNT VARCHAR(10) ," +
                "_PICKSLIPNO INTEGER ," +
                "_TXTP VARCHAR(10) ," +
                "_docno VARCHAR(30) ," +
                "_STATUS VARCHAR(30) ," +
                "_PICKER VARCHAR(30) ," +
                "_WH VARCHAR(20) ," +
                "COLUMN_CREATEDATE VARCHAR(10) ," +
                "COLUMN_CREATETIME VARCHAR(8) ," +
                "COLUMN_CREATEUSER VARCHAR(30) ," +
                "_CLOSEUSER VARCHAR(30) ," +
                "_CLOSEDATE VARCHAR(10) ," +
                "_CLOSETIME VARCHAR(8) " + ");" +

                "CREATE INDEX idx_TAKE_ORDPickSlipHdr ON TAKE_ORDPickSlipHdr (_co,_branch,_TXTP,_docno);" +
                "CREATE INDEX idx_TAKE_ORDPickSlipHdr1 ON TAKE_ORDPickSlipHdr (_co,_branch,_PICKSLIPNO);");



        // _SerialNo is text with an advisory size of 100, so serials keep leading zeros and
        // letters. This table shares _co, _branch, _PICKSLIPNO, _TXTP and _docno with the pick
        // slip header and detail tables, and those shared values are all that relate the rows.
        // Nothing prevents one serial from being recorded twice for a slip.
        db.execSQL("create table if not exists TAKE_ORDPickSlipSerials(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_ACCOUNT VARCHAR(10) ," +
                "_PICKSLIPNO INTEGER ," +
                "_UNITS INTEGER ," +
                "_TXTP VARCHAR(10) ," +
                "_docno VARCHAR(30) ," +
                "_SerialNo VARCHAR(100) ," +
                "_STOCKCODE VARCHAR(30) ," +
                "_LINKCODE VARCHAR(30) " + ");" +

                "CREATE INDEX idx_TAKE_ORDPickSlipSerials ON TAKE_ORDPickSlipSerials (_co,_branch,_TXTP,_docno);" +
                "CREATE INDEX idx_TAKE_ORDPickSlipSerials1 ON TAKE_ORDPickSlipSerials (_co,_branch,_PICKSLIPNO);");






        // COLUMN_ImageData is the only BLOB column in this schema, and it keeps bytes exactly as
        // bound, with no conversion. An Android Cursor reads rows through a window of limited
        // size. A query that selects this column for very large images can fail to read them,
        // while a query that names only the other columns never loads the bytes at all.
        db.execSQL("create table if not exists DELTripSheetImages(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_SheetNo VARCHAR(10) ," +
                "_LINENO INTEGER ," +  //Image Line No
                "COLUMN_DISPATCHNO INTEGER ," +
                "_GROUP VARCHAR(20) ," +
                "COLUMN_ImageType VARCHAR(50) ," +
                "COLUMN_ImageData BLOB," +
                "_TXTP VARCHAR(15) ," +
                "_docno VARCHAR(15) ," +
                "_STATUS VARCHAR(20) ," +
                "_NOTES VARCHAR(200) ," +
                "_DTO VARCHAR(100) " + ");" +


                "CREATE INDEX idx_DELTripSheetImages1 ON DELTripSheetImages (_co,_branch,_TXTP,_docno,COLUMN_DISPATCHNO);" +
                "CREATE INDEX idx_DELTripSheetImages ON DELTripSheetImages (_co,_branch,COLUMN_SheetNo);");



        // COLUMN_Longitude and COLUMN_Latitude are text, so they keep the digits as written but
        // compare as strings. '10.5' < '9.8' is true as text although 10.5 is larger, so numeric
        // filtering needs a CAST. COLUMN_LogDate and COLUMN_LogTime are text stamps, and
        // COLUMN_DISPATCHNO is INTEGER.
        db.execSQL("create table if not exists DELTripSheetLog(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_SheetNo VARCHAR(10) ," +
                "COLUMN_DISPATCHNO INTEGER ," +
                "COLUMN_Longitude VARCHAR(20) ," +
                "COLUMN_Latitude VARCHAR(20) ," +
                "COLUMN_Action VARCHAR(50) ," +
                "COLUMN_ActionValue VARCHAR(100) ," +
                "COLUMN_LogDate VARCHAR(10) ," +
                "COLUMN_LogTime VARCHAR(10) ," +
                "COLUMN_LogUser VARCHAR(50) ," +
                "_TXTP VARCHAR(15) ," +
                "_docno VARCHAR(15) ," +
                "_STATUS VARCHAR(20) ," +
                "COLUMN_Comments VARCHAR(200) ," +
                "_DTO VARCHAR(100) " + ");" +


                "CREATE INDEX idx_DELTripSheetLog1 ON DELTripSheetLog (_co,_branch,_TXTP,_docno,COLUMN_DISPATCHNO);" +
                "CREATE INDEX idx_DELTripSheetLog ON DELTripSheetLog (_co,_branch,COLUMN_SheetNo);");







        // The columns match DELTripSheetDetl in name, type and order. COLUMN_CHECKED is one
        // character of text. COLUMN_DropOffKM, COLUMN_DISPATCHNO, COLUMN_Seqno and _DETAILLINES
        // are INTEGER. COLUMN_IBTNO is text here but INT in TAKE_DEBDISPHDR, and a comparison
        // across the two converts this side, so '12' matches 12. _NOTES is TEXT with no size at
        // all.
        db.execSQL("create table if not exists DELTripSheetReturn(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_SheetNo VARCHAR(10) ," +
                "COLUMN_CHECKED VARCHAR(1) ," +
                "COLUMN_DropOffKM INTEGER ," +
                "COLUMN_DISPATCHNO INTEGER ," +
                "COLUMN_Seqno INTEGER ," +
                "_TXTP VARCHAR(15) ," +
                "_docno VARCHAR(15) ," +
                "COLUMN_RecipientDate VARCHAR(10) ," +
                "COLUMN_RecipientTime VARCHAR(10) ," +
                "COLUMN_RecipientName VARCHAR(50) ," +
                "_STATUS VARCHAR(20) ," +
                "COLUMN_Comments VARCHAR(200) ," +
                "COLUMN_TXTP_DESC VARCHAR(200) ," +
                "_ACCOUNT VARCHAR(200) ," +
                "_name VARCHAR(200) ," +
                "COLUMN_DISPDATE VARCHAR(200) ," +

                "_ADDRESS1 VARCHAR(200) ," +
                "_ADDRESS2 VARCHAR(200) ," +
                "_ADDRESS3 VARCHAR(200) ," +
                "_ADDRESS4 VARCHAR(200) ," +
                "_POSTALCODE VARCHAR(200) ," +
                "_NOTES TEXT ," +
                "_WH VARCHAR(200) ," +
                "COLUMN_IBTNO VARCHAR(200) ," +
                "COLUMN_FROMBRANCH VARCHAR(200) ," +
                "COLUMN_TOBRANCH VARCHAR(200) ," +
                "_DETAILLINES INTEGER ," +

                "_DTO VARCHAR(100) " + ");" +


                "CREATE INDEX idx_DELTripSheetReturn1 ON DELTripSheetReturn (_co,_branch,_TXTP,_docno,COLUMN_DISPATCHNO);" +
                "CREATE INDEX idx_DELTripSheetReturn ON DELTripSheetReturn (_co,_branch,COLUMN_SheetNo);");




        // This table shares the exact column list of DELTripSheetReturn, so rows can move between
        // the two with matching column lists. COLUMN_Seqno is INTEGER, so ORDER BY COLUMN_Seqno
        // gives numeric order, 2 before 10. The recipient date, time and name stay NULL until
        // written, because none has a default.
        db.execSQL("create table if not exists DELTripSheetDetl(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_SheetNo VARCHAR(10) ," +
                "COLUMN_CHECKED VARCHAR(1) ," +
                "COLUMN_DropOffKM INTEGER ," +
                "COLUMN_DISPATCHNO INTEGER ," +
                "COLUMN_Seqno INTEGER ," +
                "_TXTP VARCHAR(15) ," +
                "_docno VARCHAR(15) ," +
                "COLUMN_RecipientDate VARCHAR(10) ," +
                "COLUMN_RecipientTime VARCHAR(10) ," +
                "COLUMN_RecipientName VARCHAR(50) ," +
                "_STATUS VARCHAR(20) ," +
                "COLUMN_Comments VARCHAR(200) ," +
                "COLUMN_TXTP_DESC VARCHAR(200) ," +
                "_ACCOUNT VARCHAR(200) ," +
                "_name VARCHAR(200) ," +
                "COLUMN_DISPDATE VARCHAR(200) ," +

                "_ADDRESS1 VARCHAR(200) ," +
                "_ADDRESS2 VARCHAR(200) ," +
                "_ADDRESS3 VARCHAR(200) ," +
                "_ADDRESS4 VARCHAR(200) ," +
                "_POSTALCODE VARCHAR(200) ," +
                "_NOTES TEXT ," +
                "_WH VARCHAR(200) ," +
                "COLUMN_IBTNO VARCHAR(200) ," +
                "COLUMN_FROMBRANCH VARCHAR(200) ," +
                "COLUMN_TOBRANCH VARCHAR(200) ," +
                "_DETAILLINES INTEGER ," +

                "_DTO VARCHAR(100) " + ");" +


                "CREATE INDEX idx_DELTripSheetDetl1 ON DELTripSheetDetl (_co,_branch,_TXTP,_docno,COLUMN_DISPATCHNO);" +
                "CREATE INDEX idx_DELTripSheetDetl ON DELTripSheetDetl (_co,_branch,COLUMN_SheetNo);");






        // COLUMN_StartKM and COLUMN_EndKM are INTEGER, so a distance computed in SQL stays
        // integral: 12480 - 12310 gives 170. If either value is NULL, the difference is NULL.
        // COLUMN_Pallets and COLUMN_ReturnTotal are INTEGER. COLUMN_NEEDS_UPLOAD is one character
        // of text, so a flag bound as 1 is stored as '1'.
        db.execSQL("create table if not exists DELTripSheetHead(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_SheetNo VARCHAR(10) ," +
                "COLUMN_EndKM INTEGER ," +
                "COLUMN_Pallets INTEGER ," +
                "COLUMN_ReturnTotal INTEGER ," +
                "COLUMN_StartKM INTEGER ," +
                "_TRANDATE VARCHAR(10) ," +
                "_TRANTIME VARCHAR(10) ," +
                "_REGNO VARCHAR(20) ," +
                "COLUMN_DRIVER VARCHAR(20) ," +
                "COLUMN_Assistant1 VARCHAR(20) ," +
                "COLUMN_Assistant2 VARCHAR(20) ," +
                "_STATUS VARCHAR(20) ," +
                "COLUMN_Comments VARCHAR(200) ," +
                "COLUMN_NEEDS_UPLOAD VARCHAR(1) ," +
                "_DTO VARCHAR(100) " + ");" +


                "CREATE INDEX idx_DELTripSheetHead ON DELTripSheetHead (_co,_branch,COLUMN_SheetNo);");



        // COLUMN_CREDITLIMIT and _BALANCE are FLOAT, so any comparison between them in SQL is
        // between doubles. COLUMN_LIMITCHK, COLUMN_PRICECAT and the grouping columns are text. The
        // pricing adjustment block from COLUMN_COSTPLUS to COLUMN_SELLMINUSPROMO has the same
        // names and affinities as SysContactSuppliers. _ACCOUNT is not declared unique per _co and
        // _branch.
        db.execSQL("create table if not exists DEBMASTER(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +

                "_ACCOUNT VARCHAR(10) ," +
                "_name VARCHAR(100) ," +
                "COLUMN_TRADENAME VARCHAR(200) ," +
                "COLUMN_CELLPHONE VARCHAR(20) ," +
                "COLUMN_ACCOUNTTYPE VARCHAR(50) ," +      //Cash/Charge
                "COLUMN_COREGNO VARCHAR(50) ," +
                "COLUMN_DEBDEAL VARCHAR(50) ," +
                "COLUMN_DEPTPRICE VARCHAR(50) ," +
                "COLUMN_PAYMTHD VARCHAR(50) ," + //CASH/EFT
                "COLUMN_GROUPCODE VARCHAR(50) ," +

                "COLUMN_BUSADDRESS1 VARCHAR(50) ,"+
                "COLUMN_BUSADDRESS2 VARCHAR(50) ,"+
                "COLUMN_BUSADDRESS3 VARCHAR(50) ,"+
                "COLUMN_BUSADDRESS4 VARCHAR(50) ,"+
                "COLUMN_BUSPOSTCODE VARCHAR(50) ,"+

                "COLUMN_GROUPTYPE VARCHAR(50) ," +
                "COLUMN_CREDITLIMIT FLOAT ,"+
                "COLUMN_LIMITCHK VARCHAR(50) ," +
                "COLUMN_PRICECAT VARCHAR(50) ," +

                "_VATNUMBER VARCHAR(50) ,"+
                "_VATINDICATOR VARCHAR(50) ,"+
                "_SALESREP VARCHAR(50) ," +
                "_BALANCE FLOAT ,"+

                "COLUMN_COSTPLUS FLOAT ," +
                "COLUMN_COSTPLUSF FLOAT ," +
                "COLUMN_ALLOWPROMO VARCHAR(50) ," +
                "COLUMN_SELLPLUS FLOAT ,"+
                "COLUMN_SELLPLUSPROMO VARCHAR(50) ," +
                "COLUMN_SELLMINUS FLOAT,"+
                "COLUMN_SELLMINUSPROMO VARCHAR(50) ," +

                "_STATUS VARCHAR(20) ," +
                "_DTO VARCHAR(100) " + ");" +

                "CREATE INDEX idx_DEBMASTER ON DEBMASTER (_co,_branch,_ACCOUNT);");



        // COLUMN_CASHUPNO is text here, while DOCHeader stores _CASHUPNUMBER as INT. Comparing the
        // two converts the text to a number, so '12' matches 12. A value holding spaces or letters
        // stays text and never equals a number. _tillno is not declared unique per _co and
        // _branch.
        db.execSQL("create table if not exists POSTILL(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_tillno VARCHAR(10) ," +
                "_name VARCHAR(100) ,"+
                "COLUMN_UNLOCKKEY VARCHAR(200) ," +
                "COLUMN_DEFAULTNAME VARCHAR(20) ," +
                "COLUMN_CASHUPNO VARCHAR(50) ," +
                "_STATUS VARCHAR(20) ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_POSTILL1 ON POSTILL (_co,_branch,COLUMN_UNLOCKKEY);" +
                "CREATE INDEX idx_POSTILL ON POSTILL (_co,_branch,_tillno);");

        // Despite its name, this is an ordinary table, and the schema defines no SQLite triggers
        // anywhere. Each row has five generic text parameters, a request stamp from
        // COLUMN_REQ_DATE to COLUMN_REQ_USER, and a response stamp with COLUMN_RES_MSG. None has a
        // default, so the response columns read NULL until an update fills them.
        db.execSQL("create table if not exists LOCAL_TRIGGER(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "COLUMN_TASK VARCHAR(50) ," +
                "COLUMN_TASK_ACTION VARCHAR(50) ," +
                "_TXTP VARCHAR(10) ," +
                "_docno VARCHAR(20) ," +
                "_STOCKCODE VARCHAR(20) ," +
                "_LINKCODE VARCHAR(20) ," +
                "_ACCOUNT VARCHAR(20) ," +
                "COLUMN_PARAM_1 VARCHAR(100) ,"+
                "COLUMN_PARAM_2 VARCHAR(100) ,"+
                "COLUMN_PARAM_3 VARCHAR(100) ,"+
                "COLUMN_PARAM_4 VARCHAR(100) ,"+
                "COLUMN_PARAM_5 VARCHAR(100) ,"+
                "COLUMN_REQ_DATE VARCHAR(10) ," +
                "COLUMN_REQ_TIME VARCHAR(10) ," +
                "COLUMN_REQ_USER VARCHAR(100) ," +
                "COLUMN_RES_DATE VARCHAR(10) ," +
                "COLUMN_RES_TIME VARCHAR(10) ," +
                "COLUMN_RES_USER VARCHAR(100) ," +
                "COLUMN_RES_MSG VARCHAR(250) ,"+

                "_STATUS VARCHAR(20) ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_LOCAL_TRIGGER ON LOCAL_TRIGGER (_co,_branch,COLUMN_TASK);");

        // Each row pairs _TXTP and _docno with COLUMN_BaseTxTp and COLUMN_BaseDoc inside one _co
        // and _branch. No uniqueness is declared, so one document may list several base documents
        // and the same pairing may be stored twice. All key columns are text, so '0042' and '42'
        // are different documents here.
        db.execSQL("create table if not exists DOC_IMPORTS(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_TXTP VARCHAR(10) ," + //Child
                "_docno VARCHAR(20) ," + //Child
                "COLUMN_BaseTxTp VARCHAR(20) ," +
                "COLUMN_BaseDoc VARCHAR(20) ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_DOC_IMPORTS ON DOC_IMPORTS (_co,_branch,_TXTP,_docno);");

        // This table is not dropped by onUpgrade, so its rows survive a version increase even
        // though my_stock is rebuilt empty. Nothing prevents several rows for one _co, _branch,
        // _STOCKCODE, _LINKCODE and _WH, so a query on that key may return more than one balance.
        // _AP is text here. DAMAGED has no prefix and must be written exactly so, apart from
        // letter case.
        db.execSQL("create table if not exists my_stock_balance(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_STOCKCODE VARCHAR(10) ," +
                "_LINKCODE VARCHAR(10) ," +
                "_AP VARCHAR(10) ," +
                "_WH VARCHAR(20) ," +
                "_ONHAND FLOAT ," +
                "COLUMN_SALESORDER FLOAT ," +
                "COLUMN_PURORDER FLOAT ," +
                "COLUMN_LAYBYE FLOAT ," +
                "COLUMN_CONSIGNMENT FLOAT ," +        //CONSIGN on tablet
                "COLUMN_UNPACKED FLOAT ," +
                "COLUMN_INTRANSIT FLOAT ," +        //INTRANSIT on tablet
                "DAMAGED FLOAT ," +        //DAMAGED on tablet
                "_DISPATCH FLOAT ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_my_stock_balance ON my_stock_balance (_co,_branch,_STOCKCODE,_LINKCODE);");

        // COLUMN_KITQTY, COLUMN_KITLINKQTY, COLUMN_KITFIXEDCOST and COLUMN_KITWASTE are text.
        // ORDER BY COLUMN_KITQTY puts '10' before '9'. Arithmetic still converts them, so
        // COLUMN_KITQTY * 2 with '1.5' stored gives 3.0. COLUMN_KITUNITS is the only INT column.
        // Several component rows share one _STOCKCODE, and nothing makes a component unique within
        // a kit.
        db.execSQL("create table if not exists my_stock_kits(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_branch VARCHAR(10) ," +
                "_STOCKCODE VARCHAR(10) ," +
                "COLUMN_KITSTOCKCODE VARCHAR(10) ," +
                "COLUMN_KITLINKCODE VARCHAR(10) ," +
                "COLUMN_KITQTY VARCHAR(10) ," +
                "COLUMN_KITLINKQTY VARCHAR(20) ," +
                "COLUMN_KITUNITS INT ," +
                "COLUMN_KITFIXEDCOST VARCHAR(10) ," +
                "COLUMN_KITWASTE VARCHAR(10) ," +
                "COLUMN_KITPRODITEM VARCHAR(10) ," +       //1 = QTY MAND, 2=NON MAND
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_my_stock_kits ON my_stock_kits (_co,_branch,_STOCKCODE);");





        // No combination of _co, _VOUCHERBRANCH and _VOUCHERNO is declared unique, so one voucher
        // number can appear in several rows. _AMOUNT, COLUMN_VAT, COLUMN_HANDLINGFEE and the base
        // and target amounts are FLOAT. COLUMN_CASHUPNO, _ORDERNO and COLUMN_BufferPeriod are INT.
        // The paid, cashed and pick-up columns have no default, so they stay NULL until written.
        // _VOUCHEREXPDATE is text, with the usual date-format caveat.
        db.execSQL("create table if not exists TABLE_POSVOUCHER(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ," +
                "_VOUCHERBRANCH VARCHAR(10) ," +
                "_VOUCHERNO VARCHAR(50) ," +
                "_VOUCHERTYPE VARCHAR(10) ," +
                "_VOUCHEREXPDATE VARCHAR(10) ," +
                "_AMOUNT FLOAT ," +
                "_STATUS VARCHAR(10) ," +
                "_docno VARCHAR(10) ," +
                "_tillno VARCHAR(10) ," +
                "_ACCOUNT VARCHAR(10) ," +
                "_name VARCHAR(100) ,"+
                "_ADDRESS1 VARCHAR(100) ," +
                "_ADDRESS2 VARCHAR(100) ," +
                "_ADDRESS3 VARCHAR(100) ," +
                "_ADDRESS4 VARCHAR(100) ," +
                "_PHONE VARCHAR(100) ," +           //CellNo
                "_IDNO VARCHAR(100) ," +
                "COLUMN_DESCRIPTION VARCHAR(100) ,"+
                "COLUMN_DATECREATED VARCHAR(20) ,"+       //Date on which the assigned voucher was activated
                "COLUMN_VAT FLOAT ,"+
                "COLUMN_VOUCHERTXTP VARCHAR(20) ,"+    //TXTP of original voucher
                "COLUMN_DOCTXTP VARCHAR(10) ,"+    //TXTP of allocation document
                "COLUMN_PAIDDATE VARCHAR(10) ,"+
                "COLUMN_PAIDTILLNO VARCHAR(10) ,"+
                "COLUMN_PAIDTXTP VARCHAR(10) ,"+
                "COLUMN_PAIDDOCNO VARCHAR(10) ,"+

                "COLUMN_CASHED VARCHAR(10) ,"+

                "COLUMN_BASEBRANCH VARCHAR(20) ,"+      //Branch allocated to
                "COLUMN_BASEVOUCHERNO VARCHAR(20) ,"+   //Voucher allocated to
                "COLUMN_BASEVOUCHERAMNT FLOAT ,"+       //Value allocated to
                "COLUMN_TARGETBRANCH VARCHAR(10) ,"+
                "COLUMN_TARGETVOUCHERNO VARCHAR(10) ,"+
                "COLUMN_TARGETVOUCHERAMNT FLOAT ,"+
                "COLUMN_VOUCHERKEY VARCHAR(100) ,"+

                "COLUMN_PENSIONNO VARCHAR(100) ,"+
                "COLUMN_EXTERNALNO VARCHAR(100) ,"+   //External Voucher No
                "COLUMN_HANDLINGFEE FLOAT ,"+   //Handling fee


                "COLUMN_RetnCounterNo VARCHAR(100) ,"+   //Counter number where sale was done
                "COLUMN_OrigInvoiceNo VARCHAR(100) ,"+   //OrigInvoice Number, 3rd party Invoice.
                "COLUMN_PickupDate VARCHAR(100) ,"+   //Voucher pick up date
                "COLUMN_PickupTime VARCHAR(100) ,"+   //Time Stamp
                "COLUMN_CASHUPNO INT ,"+   //Cash Up Number
                "COLUMN_PickupTill VARCHAR(100) ,"+   //Pick Up Till
                "COLUMN_EmptiesVerified VARCHAR(10) ,"+

                "COLUMN_ReferenceNo VARCHAR(100) ,"+
                "_ORDERNO INT ,"+    //Purchase Order Number if the selective inventory voucher was issued via the PO
                "COLUMN_BufferPeriod INT ,"+


                "_DTODATE VARCHAR(10) ," +
                "_DTOTIME VARCHAR(10) ," +
                "_DTOUSER VARCHAR(100) ," +
                "_DTOMACID VARCHAR(100) ," +
                "_DTO VARCHAR(100) " + ");" +
                "CREATE INDEX idx_TABLE_POSVOUCHER ON TABLE_POSVOUCHER (_co,_VOUCHERBRANCH,_VOUCHERNO);");


        // Rows are identified by _co, _branch, _Manufacturer and _categorycode, though that key is
        // not declared unique. _DISCOUNTTYPE is one character of text and _DISCOUNTVALUE is FLOAT.
        // _VATCODE is declared VARCHAR(1) here and VARCHAR(2) in my_stock, and neither size stops
        // longer codes.
        db.execSQL("create table if not exists POSAirTimeMaster(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10),"+
                "_Manufacturer VARCHAR(30) ," +
                "_categorycode VARCHAR(10) ," +
                "_categorydesc VARCHAR(50) ," +

                "_VATCODE VARCHAR(1) ," +
                "_DISCOUNTTYPE VARCHAR(1) ," +
                "_DISCOUNTVALUE FLOAT  " + ");" +

                " CREATE INDEX idx_POSAirTimeMaster1 ON POSAirTimeMaster (_co,_branch,_Manufacturer,_categorycode);");




        // The table has two text columns, _code and _logo, each with an advisory size of 100.
        // _code is not declared unique, so a lookup may return several rows.
        db.execSQL("create table if not exists BLUE_TransType(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_code VARCHAR(100) ,"+
                "_logo VARCHAR(100) );CREATE INDEX idx_BLUE_TransType1 ON BLUE_TransType (_code);");


        // The token, BSST token, debt and fixed groups each have their own column set, and tariff
        // blocks 1 to 3 are separate column triples, so each row is flat and wide. Amounts and
        // taxes are FLOAT, while units and cost-per-unit are text and need a CAST for arithmetic
        // in SQL. Only the token blocks have a _Desc column. COLUMN_Preformatted_lines and
        // COLUMN_Notes are TEXT with no size. _TransRef is INTEGER.
        db.execSQL("create table if not exists BLUE_MeterData(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_SESSIONID VARCHAR(100) ,"+
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_TXTP VARCHAR(10) ,"+
                "_docno VARCHAR(10) ,"+
                "_AMOUNT FLOAT ,"+
                "_TransRef INTEGER ,"+
                "_Reprint VARCHAR(100) ,"+

                "COLUMN_Reference VARCHAR(100) ,"+
                "COLUMN_TaxInvoiceNumber VARCHAR(100) ,"+
                "COLUMN_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_TariffName VARCHAR(100) ,"+
                "COLUMN_AccountNumber VARCHAR(100) ,"+
                "COLUMN_ReceiptHeading VARCHAR(100) ,"+
                "COLUMN_DateTime VARCHAR(100) ,"+
                "COLUMN_MeterNum VARCHAR(100) ,"+

                //Most important fields on receipt
                "COLUMN_Track2Data VARCHAR(200) ,"+  //Track2 Data
                "COLUMN_Sgc VARCHAR(100) ,"+
                "COLUMN_Krn VARCHAR(100) ,"+
                "COLUMN_Ti VARCHAR(100) ,"+
                "COLUMN_Alg VARCHAR(100) ,"+
                "COLUMN_Tt VARCHAR(100) ,"+              //Transaction Type - 20=token/2511

                "COLUMN_Token_Number VARCHAR(100) ,"+         //meter number/etoken
                "COLUMN_Token_Amount FLOAT ,"+            //amount paid at the meter
                "COLUMN_Token_Tax FLOAT ,"+               //tax at the meter
                "COLUMN_Token_Units VARCHAR(100) ,"+          //units provided by amount paid, e.g 300 kw from 100r electricity
                "COLUMN_Token_UnitType VARCHAR(100) ,"+       //ElectricityConsumption
                "COLUMN_Token_IncludedFreeUnits VARCHAR(100) ,"+
                "COLUMN_Token_ResourceType VARCHAR(100) ,"+   //electricity
                "COLUMN_Token_Receipt VARCHAR(100) ,"+        //receipt number from vending point
                "COLUMN_Token_Date VARCHAR(100) ,"+           //date on vending point
                "COLUMN_Token_Desc VARCHAR(100) ,"+
                "COLUMN_Token_Tariff VARCHAR(100) ,"+
                "COLUMN_Token_TariffName VARCHAR(100) ,"+     //tariff applied when values charged
                "COLUMN_Token_ReceiptRef VARCHAR(100) ,"+     //reference receipt number on vending point
                "COLUMN_Token_SortOrder VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_Amount FLOAT ,"+
                "COLUMN_Token_TariffBlock1_Units VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_CostPerUnit VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_Desc VARCHAR(100) ,"+                       //Tariff Block description,tariff applied to units electricity calcalation between 0-350

                "COLUMN_Token_TariffBlock2_Amount FLOAT," +
                "COLUMN_Token_TariffBlock2_Units VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock2_CostPerUnit VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock2_Desc VARCHAR(100) ,"+

                "COLUMN_Token_TariffBlock3_Amount FLOAT ,"+               //tarriff block3 e.g amount usable for tariffblock3
                "COLUMN_Token_TariffBlock3_Units VARCHAR(100) ,"+         //units (electricity)usable for tariff block3
                "COLUMN_Token_TariffBlock3_CostPerUnit VARCHAR(100) ,"+   //cost per units on tariff block3
                "COLUMN_Token_TariffBlock3_Desc VARCHAR(100) ,"+          //tariff block 3 description

                "COLUMN_BSSTToken_Number VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Amount FLOAT ,"+
                "COLUMN_BSSTToken_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_UnitType VARCHAR(100) ,"+
                "COLUMN_BSSTToken_ResourceType VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Receipt VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Desc VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffName VARCHAR(100) ,"+
                "COLUMN_BSSTToken_ReceiptRef VARCHAR(100) ,"+
                "COLUMN_BSSTToken_SortOrder VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock1_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock1_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock1_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_BSSTToken_TariffBlock2_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock2_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock2_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_BSSTToken_TariffBlock3_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock3_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock3_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_Debt_Reason VARCHAR(100) ,"+
                "COLUMN_Debt_Amount FLOAT ,"+
                "COLUMN_Debt_Tax FLOAT ,"+
                "COLUMN_Debt_Remain VARCHAR(100) ,"+
                "COLUMN_Debt_Receipt VARCHAR(100) ,"+
                "COLUMN_Debt_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_Debt_AccountNumber VARCHAR(100) ,"+
                "COLUMN_Debt_Tariff_Name VARCHAR(100) ,"+
                "COLUMN_Debt_Tariff_Desc VARCHAR(100) ,"+

                "COLUMN_Fixed_Reason VARCHAR(100) ,"+
                "COLUMN_Fixed_Amount FLOAT ,"+
                "COLUMN_Fixed_Tax FLOAT ,"+
                "COLUMN_Fixed_Receipt VARCHAR(100) ,"+
                "COLUMN_Fixed_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_Fixed_AccountNumber VARCHAR(100) ,"+
                "COLUMN_Fixed_Tariff_Name VARCHAR(100) ,"+
                "COLUMN_Fixed_Tariff_Desc VARCHAR(100) ,"+

                "COLUMN_CustomerDetails_Name VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_Address VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_StandNumber VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_Area VARCHAR(100) ,"+
                "COLUMN_Utility VARCHAR(100) ,"+
                "COLUMN_CustMsg VARCHAR(100) ,"+
                "COLUMN_VatNo VARCHAR(100) ,"+
                "COLUMN_TransactionTypeId VARCHAR(100) ,"+
                "COLUMN_Operator VARCHAR(100) ,"+
                "COLUMN_Processor VARCHAR(100) ,"+
                "COLUMN_Preformatted_lines TEXT ,"+
                "COLUMN_Notes TEXT ); CREATE INDEX idx_BLUE_MeterData1 ON BLUE_MeterData (_co,_branch,_TXTP,_docno);");




        // The columns match BLUE_MeterData exactly in the same order. INSERT INTO
        // BLUE_MeterData_DOC SELECT * FROM BLUE_MeterData therefore copies a row whole, but it
        // also copies _recid and fails if that id is already taken here. Listing every column
        // except _recid lets this table assign its own AUTOINCREMENT id.
        db.execSQL("create table if not exists BLUE_MeterData_DOC(_recid INTEGER  primary key AUTOINCREMENT, " +
                "_SESSIONID VARCHAR(100) ,"+
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+
                "_TXTP VARCHAR(10) ,"+
                "_docno VARCHAR(10) ,"+
                "_AMOUNT FLOAT ,"+
                "_TransRef INTEGER ,"+
                "_Reprint VARCHAR(100) ,"+

                "COLUMN_Reference VARCHAR(100) ,"+
                "COLUMN_TaxInvoiceNumber VARCHAR(100) ,"+
                "COLUMN_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_TariffName VARCHAR(100) ,"+
                "COLUMN_AccountNumber VARCHAR(100) ,"+
                "COLUMN_ReceiptHeading VARCHAR(100) ,"+
                "COLUMN_DateTime VARCHAR(100) ,"+
                "COLUMN_MeterNum VARCHAR(100) ,"+

                //Most important fields on receipt
                "COLUMN_Track2Data VARCHAR(200) ,"+  //Track2 Data
                "COLUMN_Sgc VARCHAR(100) ,"+
                "COLUMN_Krn VARCHAR(100) ,"+
                "COLUMN_Ti VARCHAR(100) ,"+
                "COLUMN_Alg VARCHAR(100) ,"+
                "COLUMN_Tt VARCHAR(100) ,"+              //Transaction Type - 20=token/2511

                "COLUMN_Token_Number VARCHAR(100) ,"+         //meter number/etoken
                "COLUMN_Token_Amount FLOAT ,"+            //amount paid at the meter
                "COLUMN_Token_Tax FLOAT ,"+               //tax at the meter
                "COLUMN_Token_Units VARCHAR(100) ,"+          //units provided by amount paid, e.g 300 kw from 100r electricity
                "COLUMN_Token_UnitType VARCHAR(100) ,"+       //ElectricityConsumption
                "COLUMN_Token_IncludedFreeUnits VARCHAR(100) ,"+
                "COLUMN_Token_ResourceType VARCHAR(100) ,"+   //electricity
                "COLUMN_Token_Receipt VARCHAR(100) ,"+        //receipt number from vending point
                "COLUMN_Token_Date VARCHAR(100) ,"+           //date on vending point
                "COLUMN_Token_Desc VARCHAR(100) ,"+
                "COLUMN_Token_Tariff VARCHAR(100) ,"+
                "COLUMN_Token_TariffName VARCHAR(100) ,"+     //tariff applied when values charged
                "COLUMN_Token_ReceiptRef VARCHAR(100) ,"+     //reference receipt number on vending point
                "COLUMN_Token_SortOrder VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_Amount FLOAT ,"+
                "COLUMN_Token_TariffBlock1_Units VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_CostPerUnit VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock1_Desc VARCHAR(100) ,"+                       //Tariff Block description,tariff applied to units electricity calcalation between 0-350

                "COLUMN_Token_TariffBlock2_Amount FLOAT," +
                "COLUMN_Token_TariffBlock2_Units VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock2_CostPerUnit VARCHAR(100) ,"+
                "COLUMN_Token_TariffBlock2_Desc VARCHAR(100) ,"+

                "COLUMN_Token_TariffBlock3_Amount FLOAT ,"+               //tarriff block3 e.g amount usable for tariffblock3
                "COLUMN_Token_TariffBlock3_Units VARCHAR(100) ,"+         //units (electricity)usable for tariff block3
                "COLUMN_Token_TariffBlock3_CostPerUnit VARCHAR(100) ,"+   //cost per units on tariff block3
                "COLUMN_Token_TariffBlock3_Desc VARCHAR(100) ,"+          //tariff block 3 description

                "COLUMN_BSSTToken_Number VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Amount FLOAT ,"+
                "COLUMN_BSSTToken_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_UnitType VARCHAR(100) ,"+
                "COLUMN_BSSTToken_ResourceType VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Receipt VARCHAR(100) ,"+
                "COLUMN_BSSTToken_Desc VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffName VARCHAR(100) ,"+
                "COLUMN_BSSTToken_ReceiptRef VARCHAR(100) ,"+
                "COLUMN_BSSTToken_SortOrder VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock1_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock1_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock1_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_BSSTToken_TariffBlock2_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock2_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock2_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_BSSTToken_TariffBlock3_Amount FLOAT ,"+
                "COLUMN_BSSTToken_TariffBlock3_Units VARCHAR(100) ,"+
                "COLUMN_BSSTToken_TariffBlock3_CostPerUnit VARCHAR(100) ,"+

                "COLUMN_Debt_Reason VARCHAR(100) ,"+
                "COLUMN_Debt_Amount FLOAT ,"+
                "COLUMN_Debt_Tax FLOAT ,"+
                "COLUMN_Debt_Remain VARCHAR(100) ,"+
                "COLUMN_Debt_Receipt VARCHAR(100) ,"+
                "COLUMN_Debt_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_Debt_AccountNumber VARCHAR(100) ,"+
                "COLUMN_Debt_Tariff_Name VARCHAR(100) ,"+
                "COLUMN_Debt_Tariff_Desc VARCHAR(100) ,"+

                "COLUMN_Fixed_Reason VARCHAR(100) ,"+
                "COLUMN_Fixed_Amount FLOAT ,"+
                "COLUMN_Fixed_Tax FLOAT ,"+
                "COLUMN_Fixed_Receipt VARCHAR(100) ,"+
                "COLUMN_Fixed_ReceiptNumber VARCHAR(100) ,"+
                "COLUMN_Fixed_AccountNumber VARCHAR(100) ,"+
                "COLUMN_Fixed_Tariff_Name VARCHAR(100) ,"+
                "COLUMN_Fixed_Tariff_Desc VARCHAR(100) ,"+

                "COLUMN_CustomerDetails_Name VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_Address VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_StandNumber VARCHAR(100) ,"+
                "COLUMN_CustomerDetails_Area VARCHAR(100) ,"+
                "COLUMN_Utility VARCHAR(100) ,"+
                "COLUMN_CustMsg VARCHAR(100) ,"+
                "COLUMN_VatNo VARCHAR(100) ,"+
                "COLUMN_TransactionTypeId VARCHAR(100) ,"+
                "COLUMN_Operator VARCHAR(100) ,"+
                "COLUMN_Processor VARCHAR(100) ,"+
                "COLUMN_Preformatted_lines TEXT ,"+
                "COLUMN_Notes TEXT ); CREATE INDEX idx_BLUE_MeterData_DOC1 ON BLUE_MeterData_DOC (_co,_branch,_TXTP,_docno);");



        db.execSQL("create table if not exists BLUEVOUCHER(_recid text  , " +
                "_UniqueID INTEGER  PRIMARY KEY AUTOINCREMENT," +
                "_logo text ," +
                "_name text ," +
                "_value text  null," +
                "_manufacture text  null," +
                "_categorycode text ," +
                "_categorydesc text , UNIQUE (_recid, _manufacture)  ON CONFLICT REPLACE);" +
                "CREATE INDEX idx_BLUEVOUCHER ON BLUEVOUCHER (_manufacture,_categorycode);" +
                "CREATE INDEX idx_BLUEVOUCHER1 ON BLUEVOUCHER (_manufacture);");



        db.execSQL("create table if not exists BLUEVOUCHERPINS(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  ," +
                "_branch VARCHAR(10)  ," +
                "_docno VARCHAR(50)  ," +
                "_TXTP VARCHAR(50)  ," +
                "_ExternalMerchant VARCHAR(100)  ," +
                "_TransRef INT  ," +
                "_StockID VARCHAR(100)  ," +
                "_REFERENCE VARCHAR(100)  ," +
                "_ProductName VARCHAR(100)  ," +
                "_PIN VARCHAR(100)  ," +
                "_AMOUNT VARCHAR(100)  ," +
                "_SerialNo VARCHAR(100)  ," +
                "_Ref INT  ," +
                "_Date VARCHAR(100)  ," +
                "_BARCODE VARCHAR(100)  ," +
                "_Reprint VARCHAR(100)  ," +
                "_SESSIONID VARCHAR(200)  ," +
                "_manufacture VARCHAR(200)  ," +
                "_TextHeader VARCHAR(250)  ," +
                "_TextBody VARCHAR(250)  ," +
                "_TextHelp VARCHAR(250)  ," +
                "_TextFooter VARCHAR(250)  " + ");");


        // Writing NULL after each column only restates SQLite's default of allowing NULLs; it adds
        // no rule. Compared with BLUEVOUCHERPINS, this table inserts _categorycode and
        // _categorydesc right after _branch. A positional copy between the two tables misaligns
        // every later column, so copies need explicit column lists.
        db.execSQL("create table if not exists DOCBLUEPINS(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10)  null," +
                "_branch VARCHAR(10)  null," +
                "_categorycode VARCHAR(10)  null," +
                "_categorydesc VARCHAR(100)  null," +
                "_docno VARCHAR(50)  null," +
                "_TXTP VARCHAR(50)  null," +
                "_ExternalMerchant VARCHAR(100)  null," +
                "_TransRef INT  null," +
                "_StockID VARCHAR(100)  null," +
                "_REFERENCE VARCHAR(100)  null," +
                "_ProductName VARCHAR(100)  null," +
                "_PIN VARCHAR(100)  null," +
                "_AMOUNT VARCHAR(100)  null," +
                "_SerialNo VARCHAR(100)  null," +
                "_Ref INT  null," +
                "_Date VARCHAR(100)  null," +
                "_BARCODE VARCHAR(100)  null," +
                "_Reprint VARCHAR(100)  null," +
                "_SESSIONID VARCHAR(200)  null," +
                "_manufacture VARCHAR(200)  null," +
                "_TextHeader VARCHAR(250)  null," +
                "_TextBody VARCHAR(250)  null," +
                "_TextHelp VARCHAR(250)  null," +
                "_TextFooter VARCHAR(250)  null);" +
                "CREATE INDEX idx_DOCBLUEPINS ON DOCBLUEPINS (_docno,_TXTP,_TransRef);");




        // COLUMN_X and COLUMN_Y are FLOAT, and _TextBody is TEXT with no size. Nothing in the
        // schema enforces COLUMN_IS_SYSTEM: an update changes a system row like any other unless
        // the code issuing it checks the flag first. _code, COLUMN_TYPE and COLUMN_DENSITY
        // together are not declared unique.
        db.execSQL("create table if not exists TEMPLATE_PRINTS(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_code VARCHAR(20)  null," +
                "COLUMN_TYPE VARCHAR(20)  null," +  //BarCode/QR
                "COLUMN_DENSITY VARCHAR(20)  null," + //Size e.g 40x30, LANDSCAPE/PORTRAIT
                "COLUMN_X FLOAT  null," + //Horizontal
                "COLUMN_Y FLOAT  null," + //Vertical
                "COLUMN_DESCRIPTION VARCHAR(100)  null," +     //Describes the intended use of the print object
                "COLUMN_IS_SYSTEM VARCHAR(1)  null," +      //System print template that the user cannot modify
                "_TextBody TEXT  null," +
                "_DTO VARCHAR(250)  null);CREATE INDEX idx_TEMPLATE_PRINTS01 ON TEMPLATE_PRINTS (_code,COLUMN_TYPE,COLUMN_DENSITY);");




        // Each row holds six COLUMN_SH flags for one source _co and _branch, each text with an
        // advisory size of 20. No uniqueness is declared, so more than one sharing row can exist
        // for a branch, and the schema does not say which one applies.
        db.execSQL("create table if not exists SYSBRSHARE(_recid INTEGER  PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(20)  null," +     //Source co
                "_branch VARCHAR(20)  null," + //Source branch
                "COLUMN_SHSTK VARCHAR(20)  null," +
                "COLUMN_SHCRD VARCHAR(20)  null," +
                "COLUMN_SHDEB VARCHAR(20)  null," +
                "COLUMN_SHGLG VARCHAR(20)  null," +
                "COLUMN_SHPUR VARCHAR(20)  null," +
                "COLUMN_SHVIP VARCHAR(20)  null," +
                "_DTO VARCHAR(250)  null);CREATE INDEX idx_SYSBRSHARE ON SYSBRSHARE (_co,_branch);");


        // Rows hold per-size quantity, cost and sell pairs for a _STOCKCODE/_LINKCODE, ordered
        // numerically by COLUMN_Seqno because it is INT. This is the second table onUpgrade drops,
        // so it comes back empty together with my_stock after every version increase. _SIZECODE is
        // not declared unique per stock code.
        db.execSQL("create table if not exists my_stock_size(_recid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_co VARCHAR(10) ,"+
                "_branch VARCHAR(10) ,"+

                "_STOCKCODE VARCHAR(20) ," +
                "_LINKCODE VARCHAR(20) ," +
                "_SIZECODE VARCHAR(20) ," +

                "_QUANTITY float ," +
                "COLUMN_Seqno INT ," +
                "_COSTEXCL float ," +
                "_COSTINCL float ," +

                "_SELLEXCL float ," +
                "_SELLINCL float ," +

                "_DTO VARCHAR(100) " + ");" +

                "CREATE INDEX idx_my_stock_size ON my_stock_size (_co,_branch,_STOCKCODE);");



    }


    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is lower than
     * DATABASE_VERSION. The body ignores both numbers and does the same work for every jump, so 5
     * to 8 and 7 to 8 drop the same two tables. After it returns, the helper stores newVersion,
     * and the drops are not repeated on later opens. Returning from a jump does not change any
     * table other than the two dropped below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {


        // The entry is written at warning level, with this class's fully qualified name as the log
        // tag, before anything is dropped.
        Log.w(db_core.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");


        // DROP TABLE also removes any indexes on my_stock and its row in sqlite_sequence. After
        // onCreate rebuilds the table, its _recid values start again from 1.
        db.execSQL("DROP TABLE IF EXISTS my_stock");

        // Dropping my_stock_size in the same upgrade means both tables come back empty together.
        // No size rows are left pointing at stock codes that the my_stock rebuild has removed.
        db.execSQL("DROP TABLE IF EXISTS my_stock_size");


        // This call must come after the drops. onCreate's IF NOT EXISTS statements then rebuild
        // exactly the two tables just dropped, using the current column lists, and skip every
        // other table. Those tables keep their rows and their old layout. A column added to any
        // other table's definition therefore reaches only files created fresh, not upgraded ones.
        onCreate(db);


    }
}
