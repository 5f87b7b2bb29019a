/*
 * Per-person fare parts and the totals for a group; the totals are computed only when
 * setPeopleCount runs.
 */
package cn.com.zalrilia.lvpai.bean;

import java.io.Serializable;

/**
 * 机票价格信息
 */
public class Ticket implements Serializable {
    private double ticketPrice;
    private double departureTax;
    private double fuelTax;
    private double extraFee;
    /**
     * Derived by setPeopleCount, though its own setter can also overwrite it directly.
     */
    private double ticketPriceTotal;
    private double taxTotal;
    private double extraFeeTotal;
    private int peopleCount;

    public double getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public double getDepartureTax() {
        return departureTax;
    }

    public void setDepartureTax(double departureTax) {
        this.departureTax = departureTax;
    }

    public double getFuelTax() {
        return fuelTax;
    }

    public void setFuelTax(double fuelTax) {
        this.fuelTax = fuelTax;
    }

    public double getExtraFee() {
        return extraFee;
    }

    public void setExtraFee(double extraFee) {
        this.extraFee = extraFee;
    }

    public double getTicketPriceTotal() {
        return ticketPriceTotal;
    }

    public void setTicketPriceTotal(double ticketPriceTotal) {
        this.ticketPriceTotal = ticketPriceTotal;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public double getExtraFeeTotal() {
        return extraFeeTotal;
    }

    public void setExtraFeeTotal(double extraFeeTotal) {
        this.extraFeeTotal = extraFeeTotal;
    }

    /**
     * Recomputes all three totals from the current per-person values, so set ticketPrice,
     * departureTax, fuelTax and extraFee first; later changes to those values leave the totals
     * stale until this is called again. Example: price 500, taxes 50 and 20 and extra fee 10 for 3
     * people give totals 1500, 210 and 30.
     */
    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
        ticketPriceTotal = ticketPrice * peopleCount;
        taxTotal = (departureTax + fuelTax) * peopleCount;
        extraFeeTotal = extraFee * peopleCount;
    }

}
