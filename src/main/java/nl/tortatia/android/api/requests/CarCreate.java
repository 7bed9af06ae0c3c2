/*
 * Request body for creating a car. The user id is narrowed from Long to Integer, so user must be
 * non-null.
 */
package nl.tortatia.android.api.requests;

public class CarCreate {

    private String Type;
    private String Kenteken;
    private Integer Gebruiker;

    public CarCreate(String carType, String licensePlate, Long user) {
        this.Type = carType;
        this.Kenteken = licensePlate;
        this.Gebruiker = user.intValue();
    }

}
