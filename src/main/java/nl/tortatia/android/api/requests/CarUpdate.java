/*
 * Request body carrying a car's new type and license plate. Unlike creation, no user id is sent.
 */
package nl.tortatia.android.api.requests;

public class CarUpdate {

    private String Type;
    private String Kenteken;

    public CarUpdate(String carType, String licensePlate) {
        this.Type = carType;
        this.Kenteken = licensePlate;
    }

}
