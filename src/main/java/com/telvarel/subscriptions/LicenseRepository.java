/*
 * Static access to licence rows through ORMLite: update turns a Licence into its CD_Licence row
 * and writes it, and read fetches rows whose licence_id equals the given ID and converts the first
 * one back. Both methods log and swallow SQLException, so database failures never reach callers.
 */
package com.telvarel.subscriptions;

import com.telvarel.CD_Licence;
import com.telvarel.DatabaseManager;
import com.telvarel.Licence;
import com.telvarel.Logger;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class LicenseRepository {
    private static final Logger logger = Logger.getLogger(LicenseRepository.class);

    public static void update(Licence licence) {
        CD_Licence licenceData = CD_Licence.createData(licence);
        try {
            logger.info("SUBSCRIPTION", "Updating in DB licence " + licence);
            // nbrows is the number of rows changed; 0 means no stored row matched, and update does
            // not insert one.
            int nbrows = getDao().update(licenceData);
            logger.info("SUBSCRIPTION", "Updating in DB. Result " + nbrows);
        } catch (SQLException e) {
            logger.error("SUBSCRIPTION", "Can't update in DB licence " + licence.getNom(), e);
        }
    }

    public static Licence read(String licenseId) {
        Licence licence = null;
        try {
            List<CD_Licence> licenseList = getDao().queryForEq("licence_id", licenseId);
            // An empty result and a failed query both return null, so callers cannot tell them
            // apart; with several matches only the first is used.
            if (licenseList != null && !licenseList.isEmpty()) {
                licence = CD_Licence.createDomain(licenseList.get(0));
                logger.debug("SUBSCRIPTION", "Licence read from storage: " + licence);
            }
        } catch (SQLException e) {
            logger.error("SUBSCRIPTION", "Can't read license from DB with ID " + licenseId, e);
        }
        return licence;
    }

    /**
     * Looked up on each call through the DatabaseManager singleton.
     */
    private static Dao<CD_Licence,Integer> getDao() {
        DatabaseManager manager = DatabaseManager.getInstance();
        return manager.getHelper().getLicenceDao();
    }
}
