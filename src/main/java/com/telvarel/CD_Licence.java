/*
 * Saves a Licence as a Java-serialized byte array in a table keyed by the licence code, and turns
 * it back into an object. createData() builds a row without saving it, while the String
 * constructor builds and inserts one. Any serialization failure gives null, both for the bytes and
 * for the restored licence.
 */
package com.telvarel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * storage for a Licence
 */
@DatabaseTable
public class CD_Licence
{
    public static final String ID_COLUMN_NAME = "licence_id";

    private static final Logger logger = Logger.getLogger(CD_Licence.class);

    @DatabaseField(id = true)
    String licence_id;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    byte[] data;

    /**
     * static method to turn the licence information into a storable object
     */
    public static CD_Licence createData(Licence licence)
    {
        CD_Licence licenceData = new CD_Licence();
        licenceData.licence_id = licence.code;
        licenceData.data       = getData(licence);
        return licenceData;
    }

    /**
     * static method to restore the licence information from a database object
     */
    public static Licence createDomain(CD_Licence licenceData)
    {
        ByteArrayInputStream bais;
        try
        {
            // If data is null or the bytes do not hold a Licence, the exception is caught and null
            // is returned.
            bais = new ByteArrayInputStream(licenceData.data);
            ObjectInputStream ois = new ObjectInputStream(bais);

            Licence licence = (Licence) ois.readObject();
            return licence;
        } catch (Exception e)
        {
            logger.error("SUBSCRIPTION", "Can't read license from data!" + e);
            return null;
        }
    }

    CD_Licence() {}

    CD_Licence(String code)
    {
        Licence lic = new Licence(code);
        try
        {
            // The row is inserted right after serialization; an SQL failure is only printed,
            // leaving the object unsaved.
            data = getData(lic);
            licence_id = lic.code;
            DatabaseManager.getInstance().getHelper().getLicenceDao().create(this);

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }


    private static byte[] getData(Licence licence)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream    oos  = new ObjectOutputStream(baos);
            oos.writeObject(licence);
            return baos.toByteArray();
        } catch (Exception e)
        {
            logger.error("SUBSCRIPTION", " Can't turn licence into byte array",e );

            return null;
        }
    }
}
